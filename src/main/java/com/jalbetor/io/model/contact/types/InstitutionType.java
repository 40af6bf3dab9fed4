/*
 * Kinds of organization, used as BusinessInfo's institutionType.
 */
package com.jalbetor.io.model.contact.types;

public enum InstitutionType {
	publicCompany, educational, selfEmployed, governmentAgency, nonProfit, selfOwned, privatelyHeld, partnership, subsidiary, other;
}
