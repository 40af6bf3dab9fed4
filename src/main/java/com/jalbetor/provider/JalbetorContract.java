package com.jalbetor.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jalbetor.util.ParserUtils;

@SuppressWarnings("unused")
public class JalbetorContract
{
	/**
	 * Row cap written into JalbetorCallLog.DEFAULT_SORT.
	 */
	private static final int MAX_ROWS_IN_RECENT_CALLS = 100;
	private static final int MAX_ROWS_IN_INVITE_RECENT_CALLS = 25;

	public static final int PENDING_SYNC = 0;
	public static final int SYNCING = 1;
	public static final int SYNCED = 2;
	public static final int ERROR_SYNC = 3;
	public static final int MERGE = 4;
	public static final int UNMERGE = 5;
	public static final int NO_SYNCABLE = -1;

	/**
	 * Holds constants only, and the private constructor keeps it from being instantiated.
	 */
	private JalbetorContract()
	{
	}

	public interface SyncColumns
	{
		String SYNC_STATUS = "sync_status";
	}

	/**
	 * CONTENT_AUTHORITY comes from a method call rather than a literal, so it is not a
	 * compile-time constant and is assigned in declaration order. VENDOR, APP and BASE_CONTENT_URI
	 * read it, so they must stay declared after it or they would see null.
	 */
	private static String initAuthority()
	{
		return "com.jalbetor";
	}

	private static String initVendor(String auth)
	{
		return "vnd.jalbetor";
	}

	private static String initApp(String auth)
	{
		return "jalbetor";
	}

	/**
	 * Content provider authority.
	 */
	public static final String CONTENT_AUTHORITY = initAuthority();
	/**
	 * initVendor and initApp return fixed strings. VENDOR ("vnd.jalbetor") prefixes every MIME
	 * type below.
	 */
	public static final String VENDOR = initVendor(CONTENT_AUTHORITY);
	public static final String APP = initApp(CONTENT_AUTHORITY);

	/**
	 * Base URI. (content://com.jalbetor)
	 */
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

  /**
   * TABLE call_logs.
   * this tables keep all data used in Recents Calls in application.
   */
	public interface JalbetorCallLogColumns
	{
    String JALBETOR_CALL_LOG_THREAD_ID = "jalbetor_call_log_thread_id";
    String JALBETOR_CALL_LOG_NUMBER = "jalbetor_call_log_number";
    String JALBETOR_CALL_LOG_DATE = "jalbetor_call_log_date";
    String JALBETOR_CALL_LOG_CONTENT = "jalbetor_call_log_content";
    String JALBETOR_CALL_LOG_VIEWED = "jalbetor_call_log_viewed";
    String JALBETOR_CALL_LOG_TYPE = "jalbetor_call_log_type";//Type for the record dependin to call or message
    String JALBETOR_CALL_LOG_CALL_TYPE = "jalbetor_call_log_call_type";//Type for the record when is related with a call
    String JALBETOR_CALL_LOG_DURATION = "jalbetor_call_log_duration";// In seconds
    String JALBETOR_CALL_LOG_MIN_MATCH = "jalbetor_call_log_min_match";//Min match of the number, used to link it with a contact
	}

	/**
	 * Does not implement BaseColumns, so _ID is not available through this class, unlike the
	 * tables that do implement it.
	 */
	public static class JalbetorCallLog implements JalbetorCallLogColumns
	{
    public static final String CALL_LOG_TYPE_CALL = "call_log_type_call";
    public static final String CALL_LOG_TYPE_MESSAGE = "call_log_type_message";
    public static final int CALL_LOG_UNVIEWED = 0;
    public static final int CALL_LOG_VIEWED = 1;

    // Newest entries first
		public static final String DEFAULT_SORT = JALBETOR_CALL_LOG_DATE + " DESC LIMIT " + MAX_ROWS_IN_RECENT_CALLS;
    /**
     * Evaluates to "jalbetor_call_log_date DESC LIMIT 1". The row limit travels inside the
     * sort-order text, so nothing can follow it as a further sort term. DEFAULT_SORT above works
     * the same way, capping at MAX_ROWS_IN_RECENT_CALLS (100 rows).
     */
    public static final String DEFAULT_SORT_SINGLE_ITEM = JALBETOR_CALL_LOG_DATE + " DESC LIMIT " + 1;
    /**
     * Same newest-first ordering with no row cap.
     */
    public static final String DEFAULT_SORT_WITHOUT_LIMIT = JALBETOR_CALL_LOG_DATE + " DESC";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CALL_LOGS).build();
		/**
		 * The segment is "call_logs_call_logs_phone_lookup_data". The call log prefix appears
		 * twice because the joined path already starts with it, and the next two URIs follow the
		 * same rule.
		 */
		public static final Uri CONTENT_URI_WITH_PHONE_LOOKUP_AND_DATA = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CALL_LOGS + "_" + PATH_CALL_LOGS_PHONE_LOOKUP_DATA).build();
		public static final Uri CONTENT_URI_WITH_CONTACT_AND_DATA = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CALL_LOGS + "_" + PATH_CALL_LOGS_CONTACT_AND_DATA).build();
		public static final Uri CONTENT_URI_MOST_CALLED = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CALL_LOGS + "_" + PATH_CALL_LOGS_MOST_CALLED).build();

		/**
		 * Follows the Android content-type convention. The dir type (here
		 * "vnd.android.cursor.dir/vnd.jalbetor.call_log") stands for a set of rows, and the item
		 * type stands for a single row. Each table below uses the same pattern with its own
		 * suffix.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".call_log";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".call_log";

		/**
		 * appendPath encodes the id, so an id containing '/' stays one segment. getCallLogId reads
		 * it back decoded from position 1.
		 */
		public static Uri buildCallLogUri(String callLogId)
		{
			return CONTENT_URI.buildUpon().appendPath(callLogId).build();
		}

		public static String getCallLogId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

	}

  /**
   * TABLE phoneslookup, its a lookup table usted to link the contact table with the raw data table
   */
  public interface JalbetorPhoneLookupColumns
  {
    String JALBETOR_PHONE_LOOKUP_DATA_ID = "jalbetor_phone_lookup_data_id";
    String JALBETOR_PHONE_LOOKUP_JALBETOR_RAW_CONTACT_ID = "jalbetor_phone_lookup_raw_contact_id";
    String JALBETOR_PHONE_LOOKUP_JALBETOR_CONTACT_ID = "jalbetor_phone_lookup_contact_id";
    String JALBETOR_PHONE_LOOKUP_JALBETOR_NORMALIZED_NUMBER = "jalbetor_phone_lookup_normalized_number";
    String JALBETOR_PHONE_LOOKUP_JALBETOR_MIN_MATCH = "jalbetor_phone_lookup_min_match";
  }

  public static class JalbetorPhoneLookup implements JalbetorPhoneLookupColumns
  {
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PHONES_LOOKUP).build();
    /**
     * Same path as CONTENT_URI, so both build identical URIs.
     */
    public static final Uri CONTENT_URI_BY_ID = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PHONES_LOOKUP).build();
    /**
     * The segment is "phoneslookup_phones_t9".
     */
    public static final Uri CONTENT_URI_T9 = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PHONES_LOOKUP + "_" + PATH_PHONES_LOOKUP_T9).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".phonelookup";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".phonelookup";

	  public static Uri buildPhoneLookupUriByDataId(String dataId)
	  {
		  return CONTENT_URI_BY_ID.buildUpon().appendPath(dataId).build();
	  }

    public static Uri buildPhoneT9Uri(String dataId)
    {
      return CONTENT_URI_T9.buildUpon().appendPath(dataId).build();
    }

	  /**
	   * Index 1 is the segment that buildPhoneLookupUriByDataId and buildPhoneT9Uri append.
	   */
	  public static String getDataId(Uri uri)
    {
      return uri.getPathSegments().get(1);
    }

	  /**
	   * Needs a URI with at least three segments, as in phoneslookup/{dataId}/{number}. With fewer
	   * it throws IndexOutOfBoundsException.
	   */
	  public static String getPhoneNumber(Uri uri)
	  {
		  return uri.getPathSegments().get(2);
	  }
  }

	public interface JalbetorMergeOperationColumns
	{
		String JALBETOR_MERGE_OPERATIONS_GROUPID = "jalbetor_merge_operations_groupid";
		String JALBETOR_MERGE_OPERATIONS_ITEMIDS = "jalbetor_merge_operations_itemid";
	}

	/**
	 * TABLE jalbetor contact merge operations
	 */
	public static class JalbetorMergeOperations implements JalbetorMergeOperationColumns, SyncColumns, BaseColumns
	{
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MERGE_OPERATION).build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".merges";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".merges";

		public static Uri buildMergeOperationUri(String operationId)
		{
			return CONTENT_URI.buildUpon().appendPath(operationId).build();
		}

		public static String getMergeOperationId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

	}

	/**
	 * TABLE images rawcontacts
	 * This is a table used to map the actual RawContact to the already downloaded images
	 */
	public interface JalbetorImagesColumns
	{
		String JALBETOR_IMAGES_LOCAL_URL = "jalbetor_images_local_url";
		String JALBETOR_IMAGES_CLOUD_URL = "jalbetor_images_cloud_url";
		String JALBETOR_IMAGES_PRIMARY = "jalbetor_images_contact_primary";
		String JALBETOR_IMAGES_RAWCONTACT_LOCAL_ID = "jalbetor_images_rawcontact_local_id";
		String JALBETOR_IMAGES_FINGERPRINT = "jalbetor_images_fingerprint";
	}

	public static class JalbetorImages implements JalbetorImagesColumns, SyncColumns, BaseColumns
	{
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
		public static final Uri CONTENT_URI_RAWCONTACT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES_RAWCONTACTS).build();

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".images";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".images";

		public static Uri buildImagesUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}
		public static String getImagesId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

	}

	/**
	 * TABLE spam_numbers.
	 */
	public interface JalbetorSpamNumbersColumns
	{
		String JALBETOR_SPAM_DATE = "jalbetor_spam_date";
		String JALBETOR_SPAM_NORMALIZED_NUMBER = "jalbetor_spam_normalized_number";
	}

	public static class JalbetorSpamNumbers implements JalbetorSpamNumbersColumns, BaseColumns
	{
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPAM_NUMBERS).build();

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".spam";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".spam";

		public static Uri buildSpamNumberUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getSpamNumberId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

	}

	/**
	 * TABLE likes.
	 */
	public interface JalbetorLikeColumns
	{
		String JALBETOR_LIKE_CREATED = "jalbetor_created";
		String JALBETOR_LIKE_FROM_ID = "jalbetor_like_from_id";
		String JALBETOR_LIKE_CONTACT_ID = "jalbetor_like_contact_id";
		String JALBETOR_LIKE_DELETED = "jalbetor_like_deleted";
	}

	public static class JalbetorLikes implements JalbetorLikeColumns, BaseColumns
	{
		public static final String DEFAULT_SORT = JALBETOR_LIKE_CREATED + "  ASC";
		/**
		 * Sorts by the contacts display name, so it needs a query that includes the contacts
		 * table. Unlike the next constant it has no COLLATE LOCALIZED, so names follow plain
		 * SQLite ordering.
		 */
		public static final String DEFAULT_SORT_WITH_CONTACTS = JalbetorContactColumns.JALBETOR_CONTACT_DISPLAYNAME + "  ASC";
		/**
		 * COLLATE LOCALIZED is the Android SQLite collation that orders text by the device locale.
		 */
		public static final String DEFAULT_SORT_WITH_LIKES_AND_CONTACTS = JalbetorContactColumns.JALBETOR_CONTACT_DISPLAYNAME +
				"  COLLATE LOCALIZED ASC";

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIKES).build();
    /**
     * The segment is "call_likes_call_likes_contacts".
     */
    public static final Uri CONTENT_URI_WITH_CONTACTS = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIKES + "_" + PATH_LIKES_JOIN_CONTACTS).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".likes";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".likes";

		public static Uri buildLikeUri(String likeId)
		{
			return CONTENT_URI.buildUpon().appendPath(likeId).build();
		}

		public static String getLikeId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

	}


	/**
	 * TABLE sources_packages
	 * This is a table used to map all available contact sources.
	 */
	public interface JalbetorSourcePackagesColumns
	{
		String JALBETOR_SOURCE_PACKAGE = "jalbetor_source_package";
		/**
		 * Same column name "jalbetor_source_id" as JalbetorSourceColumns.JALBETOR_SOURCE_ID.
		 * A SQL query over both tables has to qualify it with the table name.
		 */
		String JALBETOR_SOURCE_ID = "jalbetor_source_id";
	}

	public static class JalbetorSourcePackages implements JalbetorSourcePackagesColumns
	{
		public static final String DEFAULT_SORT = JALBETOR_SOURCE_ID + "  ASC";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SOURCE_PACKAGES).build();

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".packages";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".packages";

		public static Uri buildSourcePackageUri(String sourcePackageId)
		{
			return CONTENT_URI.buildUpon().appendPath(sourcePackageId).build();
		}

		public static String getSourcePackageId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		/**
		 * Normalizes {@link String} to generate the source package id
		 * {@link Uri} segment
		 *
		 * @param name original name of the source
		 */
		public static String generateSourcePackageId(String name)
		{
			return ParserUtils.sanitizeId(name);
		}

	}

  /**
   * Companies.
   */
  public static class JalbetorCompanies
  {

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".company";

    /**
     * Build a {@link Uri} that represents this company item.
     */
    public static Uri buildCompanyUri(String key)
    {
        // Builds companies/{key}. The companies path sits at the root rather than under contacts,
        // and that first segment is what JalbetorContacts.isCompany checks.
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMPANIES).appendPath(key).build();
    }
    
    public static Uri buildCompanyUri(String itemId, String originName)
    {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMPANIES).appendPath(itemId).appendPath(originName).build();
    }
  }

	public interface JalbetorSourceColumns
	{

    String JALBETOR_SOURCE_ID = "jalbetor_source_id";
    String JALBETOR_SOURCE_PRIMARY = "jalbetor_source_primary";
    String JALBETOR_SOURCE_VISIBLE = "jalbetor_source_visible"; //Set to hide to pure internal sources like the Mutual Contacts
    String JALBETOR_SOURCE_GLOBAL = "jalbetor_source_global"; //Set TRUE for source that are shared
    String JALBETOR_SOURCE_SYNCABLE = "jalbetor_source_syncable"; //Set TRUE for sources that can be synced
    String JALBETOR_SOURCE_UNIVERSAL = "jalbetor_source_universal"; //Set TRUE for Sources we can apply to all contacts
    String JALBETOR_SOURCE_NAME_WEIGHT = "jalbetor_source_name_weight"; //Default weigth to be used in case we can use a source that could contain a Name, null for not use
    String JALBETOR_SOURCE_PICTURE_WEIGHT = "jalbetor_source_picture_weight"; //Default weigth to be used in case we can use a source that could contain a Picture, null for not use
    String JALBETOR_SOURCE_EVENT_WEIGHT = "jalbetor_source_event_weight"; //Default weigth to be used in case we can use a source that could contain an Event, null for not use
    String JALBETOR_SOURCE_ADDRESS_WEIGHT = "jalbetor_source_address_weight"; //Default weigth to be used in case we can use a source that could contain an Address, null for not use
    String JALBETOR_SOURCE_PHONE_WEIGHT = "jalbetor_source_phone_weight"; //Default weigth to be used in case we can use a source that could contain a Phone, null for not use
    String JALBETOR_SOURCE_EMAIL_WEIGHT = "jalbetor_source_email_weight"; //Default weigth to be used in case we can use a source that could contain an Email, null for not use
    String JALBETOR_SOURCE_URL_WEIGHT = "jalbetor_source_url_weight"; //Default weigth to be used in case we can use a source that could contain an URL, null for not use
    String JALBETOR_SOURCE_EDUCATION_WEIGHT = "jalbetor_source_education_weight"; //Default weigth to be used in case we can use a source that could contain an Education object, null for not use
    String JALBETOR_SOURCE_WORK_WEIGHT = "jalbetor_source_work_weight"; //Default weigth to be used in case we can use a source that could contain a Work object, null for not use
    String JALBETOR_SOURCE_STATUS_WEIGHT = "jalbetor_source_status_weight"; //Default weigth to be used in case we can use a source that could contain a Status, null for not use
    String JALBETOR_SOURCE_ABOUT_WEIGHT = "jalbetor_source_about_weight"; //Default weigth to be used in case we can use a source that could contain an About string, null for not use
    String JALBETOR_SOURCE_MUTUALCONTACTS_WEIGHT = "jalbetor_source_mutualcontacts_weight"; //Default weigth to be used in case we can use a source that could contain a MutalContact object, null for not use
	}

  public static class JalbetorSources implements JalbetorSourceColumns
  {
    public static final String DEFAULT_SORT = JALBETOR_SOURCE_ID + "  ASC";

	  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SOURCES).build();
	  /**
	   * The segment is "sources_sources_packages".
	   */
	  public static final Uri CONTENT_URI_WITH_PACKAGES = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SOURCES + "_" + PATH_SOURCE_PACKAGES).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".source";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".source";

    public static Uri buildSourceUri(String sourceId)
    {
      return CONTENT_URI.buildUpon().appendPath(sourceId).build();
    }

    public static String getSourceId(Uri uri)
    {
      return uri.getPathSegments().get(1);
    }

    /**
     * Normalizes {@link String} to generate the {@link JalbetorSourceColumns#JALBETOR_SOURCE_ID}
     * {@link Uri} segment
     *
     * @param name original name of the source
     */
    public static String generateSourceId(String name)
    {
      // Applies the same ParserUtils.sanitizeId as
      // JalbetorSourcePackages.generateSourcePackageId, so a source name is normalized the same
      // way for both tables.
      return ParserUtils.sanitizeId(name);
    }
  }
	
	public interface JalbetorRawContactColumns
	{
		// Local id of the original raw contact
		String JALBETOR_RAWCONTACT_LOCAL_ID = "jalbetor_rawcontact_local_id";
		String JALBETOR_RAWCONTACT_LOCAL_LOOKUP = "jalbetor_rawcontact_local_lookup";

		String JALBETOR_RAWCONTACT_ITEM_ID = "jalbetor_rawcontact_item_id";
		String JALBETOR_RAWCONTACT_ORIGIN_NAME = "jalbetor_rawcontact_origin_name";
		String JALBETOR_RAWCONTACT_ORIGIN_VERSION = "jalbetor_rawcontact_origin_version";
		String JALBETOR_RAWCONTACT_ORIGIN_ITEM_ID = "jalbetor_rawcontact_origin_item_id";
		String JALBETOR_RAWCONTACT_ORIGIN_ACCOUNT = "jalbetor_rawcontac_origin_account";
		String JALBETOR_RAWCONTACT_OWNER_ID = "jalbetor_rawcontact_ownerId";
		String JALBETOR_RAWCONTACT_REVISION = "jalbetor_rawcontact_revision";
		String JALBETOR_RAWCONTACT_TYPE = "jalbetor_rawcontact_type";
		String JALBETOR_RAWCONTACT_ORIGIN_ITEM_URL = "jalbetor_rawcontact_origin_item_url";
		String JALBETOR_RAWCONTACT_ORIGIN_ATTRIBUTION_HTML = "jalbetor_rawcontact_origin_attribution_html";
		String JALBETOR_CONTACT_ID = "jalbetor_contact_id";
		String JALBETOR_RAWCONTACT_DELETED = "jalbetor_rawcontact_deleted";
		String JALBETOR_RAWCONTACT_UPLOADED = "jalbetor_rawcontact_uploaded";
		String JALBETOR_RAWCONTACT_MUTED = "jalbetor_rawcontact_muted";
		String JALBETOR_RAWCONTACT_MODIFIED = "jalbetor_rawcontact_modified";
		String JALBETOR_RAWCONTACT_DEVICES = "jalbetor_rawcontact_devices";
		String JALBETOR_RAWCONTACT_CREATED = "jalbetor_rawcontact_created";
		String JALBETOR_RAWCONTACT_HAS_RELATIONS = "jalbetor_rawcontact_has_relations";

		String JALBETOR_RAWCONTACT_SYNC1 = "sync1";
		String JALBETOR_RAWCONTACT_SYNC2 = "sync2";
		String JALBETOR_RAWCONTACT_SYNC3 = "sync3";
		String JALBETOR_RAWCONTACT_SYNC4 = "sync4";
	}

	/**
	 * TABLE rawcontacts.
	 */
	public static class JalbetorRawContacts implements JalbetorRawContactColumns, SyncColumns, BaseColumns
	{
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RAWCONTACTS).build();
		/**
		 * The segment is "rawcontacts_datas".
		 */
		public static final Uri CONTENT_URI_WITH_DATAS = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RAWCONTACTS + "_" + PATH_DATAS).build();

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".rawcontact";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".rawcontact";

		public static Uri buildRawContactUri(String rawContactId)
		{
			//    content://com.jalbetor/rawcontacts/{rawcontact_id}
			return CONTENT_URI.buildUpon().appendPath(rawContactId).build();
		}

		/**
		 * Index 1 is the id appended by buildRawContactUri.
		 */
		public static String getRawContactId(Uri uri)
    {
      return uri.getPathSegments().get(1);
    }

    /**
     * Reads index 2, one past the raw contact id, so it needs a URI with at least three segments.
     */
    public static String getContactId(Uri uri)
    {
      return uri.getPathSegments().get(2);
    }
	}

	public interface JalbetorContactColumns
	{
		String JALBETOR_CONTACT_ITEM_ID = "jalbetor_contact_itemid";
		String JALBETOR_CONTACT_LOCAL_ID = "jalbetor_contact_local_id";

		String JALBETOR_CONTACT_SOURCES = "jalbetor_sources";

		String JALBETOR_CONTACT_DISPLAYNAME = "jalbetor_contact_displayname";

    String TRIMED_CONTACT_DISPLAY_NAME = "trimed_contact_display_name";

		// JalbetorContract.ContactType value
		String JALBETOR_CONTACT_FLAGS = "jalbetor_contact_flags";

		String JALBETOR_CONTACT_DELETED = "jalbetor_contact_deleted";
		String JALBETOR_CONTACT_PHOTO_URI_LOW = "jalbetor_contact_photo_uri_low";
		String JALBETOR_CONTACT_PHOTO_URI_HIGH = "jalbetor_contact_photo_uri_high";
		String JALBETOR_CONTACT_DISPLAYNAME_ALT = "jalbetor_contact_displayname_alt";
		String JALBETOR_CONTACT_HAS_PHONE = "jalbetor_contact_has_phone";
		String JALBETOR_CONTACT_IS_FAVORITE = "jalbetor_contact_is_favorite";
		// True if the contact was deleted as favorite
		String JALBETOR_CONTACT_FAVORITE_DELETED = "jalbetor_contact_favorite_deleted";

		String JALBETOR_CONTACT_CONFIDENCE_SET_BY_USER = "jalbetor_contact_confidence_set";

		String JALBETOR_CONTACT_PHONE = "jalbetor_contact_phone";
		String JALBETOR_CONTACT_PHONE_FORMATTED = "jalbetor_contact_phone_formatted";
	}

	/**
	 * TABLE contacts
	 */
	public static class JalbetorContacts implements JalbetorContactColumns, SyncColumns, BaseColumns
	{
		public static final String DEFAULT_SORT = JALBETOR_CONTACT_DISPLAYNAME + "  COLLATE LOCALIZED ASC";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS).build();
		/**
		 * The segment is "contacts_phoneslookup", joining the contacts path with the lookup path.
		 */
		public static final Uri CONTENT_URI_WITH_LOOKUP = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS + "_" + PATH_PHONES_LOOKUP).build();

		public static final Uri CONTENT_URI_WITH_DATAS = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS + "_" + PATH_DATAS).build();

		public static final Uri CONTENT_URI_WITH_RAWCONTACTS = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS + "_" + PATH_RAWCONTACTS).build();
		/**
		 * The segment is "contacts_contacts_rawcontacts_data_likes".
		 */
		public static final Uri CONTENT_URI_WITH_RAWCONTACTS_AND_DATA_AND_LIKES = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS + "_" + PATH_CONTACTS_RAWCONTACTS_DATA_LIKES).build();
		public static final Uri CONTENT_URI_INVITES = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS_INVITES).build();

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".contact";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".contact";

		public static Uri buildContactUri(String contactId)
		{
			//    content://com.jalbetor/contacts/{contactId}
			return CONTENT_URI.buildUpon().appendPath(contactId).build();
		}

	  /**
	   * A null URI counts as not a company, but a URI with no path segments throws
	   * IndexOutOfBoundsException at get(0). Only the first segment is compared, so any URI from
	   * JalbetorCompanies.buildCompanyUri matches whatever follows it.
	   */
	  public static boolean isCompany(Uri uri)
	  {
		  if (uri == null)
			  return false;
		  final String rootNode = uri.getPathSegments().get(0);
		  return rootNode.equals(PATH_COMPANIES);
	  }

    /**
     * Index 1 is the id appended by buildContactUri. For a companies URI it is the key or itemId
     * instead.
     */
    public static String getContactId(Uri uri)
    {
      return uri.getPathSegments().get(1);
    }

    /**
     * Needs a third segment, such as the originName in companies/{itemId}/{originName}. Shorter
     * URIs throw IndexOutOfBoundsException.
     */
    public static String getContactItemId(Uri uri)
    {
      return uri.getPathSegments().get(2);
    }
	}

  public static interface ContactType
  {
	  public static final int NORMAL = 0;
	  public static final int DELETED = 1;
	  public static final int HIDDEN = 2;
  }

	public interface JalbetorDataColumns
	{
		/**
		 * The id of the raw contact owning this entry.
		 */
		String JALBETOR_DATA_RAWCONTACT_ID = "jalbetor_data_rawcontact_id";

		String JALBETOR_DATA_CONTACT_ID = "jalbetor_data_contact_id";

		/**
		 * Data type for this entry.
		 */
		String JALBETOR_DATA_TYPE_ID = "jalbetor_data_type_id";

		/**
		 * Weight to be used for order by queries.
		 */
		String JALBETOR_DATA_WEIGHT = "jalbetor_data_weight";

		/**
		 * Flags the entry as deleted.
		 */
		String JALBETOR_DATA_DELETED = "jalbetor_data_deleted";

    String JALBETOR_DATA_PINTIME = "jalbetor_data_pintime";

		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA1 = "data1";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA2 = "data2";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA3 = "data3";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA4 = "data4";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA5 = "data5";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA6 = "data6";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA7 = "data7";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA8 = "data8";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA9 = "data9";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA10 = "data10";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA11 = "data11";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA12 = "data12";
		/**
		 * Contents of the Data.
		 */
		String JALBETOR_DATA_DATA13 = "data13";
	}

	/**
	 * TABLE datas
	 */
	public static class JalbetorDatas implements JalbetorDataColumns, BaseColumns
	{
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DATAS).build();
		/**
		 * The segment is "datas_events".
		 */
		public static final Uri CONTENT_URI_EVENTS = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DATAS + "_" + PATH_EVENTS).build();

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + VENDOR + ".data";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + VENDOR + ".data";

		public static Uri buildDataUri(String dataId)
		{
			//    content://com.jalbetor/datas/{data_id}
			return CONTENT_URI.buildUpon().appendPath(dataId).build();
		}

		/**
		 * Builds datas_events/{eventDay}, which getDataEventDay reads back.
		 */
		public static Uri buildDataEventUri(String eventDay)
		{
			return CONTENT_URI_EVENTS.buildUpon().appendPath(eventDay).build();
		}

    public static String getDataId(Uri uri)
    {
      return uri.getPathSegments().get(1);
    }

    /**
     * Reads the same position as getDataId. Only the first segment (datas versus datas_events)
     * tells an event day from a data id.
     */
    public static String getDataEventDay(Uri uri)
    {
      return uri.getPathSegments().get(1);
    }

	}

	/**
	 * Provider paths. Joined paths are built as "{first}_{second}".
	 */
	public static final String PATH_CALL_LOGS = "call_logs";
	/**
	 * These paths are string literals, so the compiler inlines them and the nested classes above
	 * can use them even though they are declared later. A joined path repeats both parts in full.
	 * For example, PATH_CALL_LOGS + "_" + PATH_CALL_LOGS_MOST_CALLED is
	 * "call_logs_call_logs_most_called", and that joined string is the URI segment.
	 */
	public static final String PATH_CALL_LOGS_CONTACT_AND_DATA = "call_logs_contact_and_data";
	public static final String PATH_CALL_LOGS_MOST_CALLED = "call_logs_most_called";
	public static final String PATH_CALL_LOGS_PHONE_LOOKUP_DATA = "call_logs_phone_lookup_data";
	public static final String PATH_COMPANIES = "companies";
	public static final String PATH_CONTACTS = "contacts";
	public static final String PATH_CONTACTS_GROUPED_BY_DISPLAYNAME = "contacts_grouped_by_displayname";
	public static final String PATH_CONTACTS_INVITES = "contacts_invites";
	public static final String PATH_CONTACTS_LIKES = "contacts_likes";
	public static final String PATH_CONTACTS_RAWCONTACTS_DATA_LIKES = "contacts_rawcontacts_data_likes";
	public static final String PATH_DATAS = "datas";
	public static final String PATH_EVENTS = "events";
	public static final String PATH_IMAGES = "images";
	public static final String PATH_IMAGES_RAWCONTACTS = "images_rawcontacts";
	public static final String PATH_LIKES = "call_likes";
	public static final String PATH_LIKES_JOIN_CONTACTS = "call_likes_contacts";
	public static final String PATH_MERGE_OPERATION = "merge_operation";
	public static final String PATH_PHONES_LOOKUP = "phoneslookup";
	public static final String PATH_PHONES_LOOKUP_GROUP_BY_ID_AND_PHONE = "phoneslookup_group_by_id_and_phone";
	public static final String PATH_PHONES_LOOKUP_T9 = "phones_t9";
	public static final String PATH_RAWCONTACTS = "rawcontacts";
	public static final String PATH_SOURCES = "sources";
	public static final String PATH_SOURCE_PACKAGES = "sources_packages";
	public static final String PATH_SPAM_NUMBERS = "spam_numbers";
}
