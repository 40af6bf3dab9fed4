/*
 * A serializable rating summary with a review count, a score, an image URL and an array of the
 * latest reviews.
 */
package com.jalbetor.io.model;

import java.io.Serializable;

/**
 * Rating server model
 */
public class Rating implements Serializable {
    public int reviewCount;
    public float rating;
    public String ratingImgUrl;
    public Review[] latestReviews;
}
