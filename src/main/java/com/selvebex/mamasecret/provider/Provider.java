package com.selvebex.mamasecret.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Provider  {
    /**
     * A public no-argument constructor. It does nothing, since no member depends on instance
     * state.
     */
    public Provider() {}
    /**
     * Authority string placed in every CONTENT_URI below. It must match the authority the provider
     * registers, or a ContentResolver finds no provider for these URIs.
     */
    public static final String AUTHORITY = "com.bridelin.aniueer.provider";
    /**
     * MIME type for a result of many rows, following Android's vnd.android.cursor.dir convention.
     * All tables here share this one type rather than having one each.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.selvebex.provider";
    /**
     * Single-row counterpart of CONTENT_TYPE, using the vnd.android.cursor.item prefix. Like
     * CONTENT_TYPE, it is shared by all tables.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.selvebex.provider";
    
    /**
     * Columns for the bbmz table. Its column set is the same as DxjlColumns, so the two differ
     * only in table name and URI.
     */
    public static final class BbmzColumns implements BaseColumns {
    	public static final String TABLE_NAME = "bbmz";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bbmz");

    	/**
    	 * ORDER BY fragment that puts larger time values first. With rows at time 5 and 9, the row
    	 * at 9 comes first.
    	 */
    	public static final String DEFAULT_SORT_ORDER = "time desc";
    	public static final String UUID = "uuid";
		public static final String URI = "uri";
		public static final String URL = "url";
		public static final String TIME = "time";
		public static final String CONTENT = "content";
    }

    /**
     * Columns for the cjda table, sorted newest time first by default.
     */
    public static final class CjdaColumns implements BaseColumns {
    	public static final String TABLE_NAME = "cjda";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cjda");
    	
    	public static final String DEFAULT_SORT_ORDER = "time desc";
		public static final String UUID = "uuid";
		public static final String TIME = "time";
		public static final String VALUE1 = "value1";
		/**
		 * VALUE maps to upper-case "VALUE", unlike VALUE1's lower-case "value1". SQLite compares
		 * column names without regard to case, so "VALUE" and "value" refer to the same column.
		 */
		public static final String VALUE = "VALUE";
		public static final String TYPE = "type";
    }

    /**
     * The cjrl table defines only uuid and time beyond the inherited _id.
     */
    public static final class CjrlColumns implements BaseColumns {
    	public static final String TABLE_NAME = "cjrl";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cjrl");
    	public static final String DEFAULT_SORT_ORDER = "time desc";
    	public static final String UUID = "uuid";
		public static final String TIME = "time";
    }

    public static final class DcbColumns implements BaseColumns {
    	public static final String TABLE_NAME = "dcb";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/dcb");
    	/**
    	 * Unlike most tables here, dcb sorts by type in ascending order rather than by time.
    	 */
    	public static final String DEFAULT_SORT_ORDER = "type asc";
		public static final String UUID = "uuid";
		public static final String TYPE = "type";
		public static final String ISCHECKED = "ischecked";
    	public static final String CONTENT = "content";
		public static final String COUNT = "count";
    }

    public static final class DxjlColumns implements BaseColumns {
    	public static final String TABLE_NAME = "dxjl";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/dxjl");
    	public static final String DEFAULT_SORT_ORDER = "time desc";
		public static final String UUID = "uuid";
		public static final String URI = "uri";
		public static final String URL = "url";
		public static final String TIME = "time";
		public static final String CONTENT = "content";
    }

   
    /**
     * Columns for the gs table. Each row has uuid and time plus the two columns below, and the
     * default order is newest first.
     */
    public static final class GsColumns implements BaseColumns {
    	public static final String TABLE_NAME = "gs";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/gs");
    	public static final String DEFAULT_SORT_ORDER = "time desc";
    	public static final String UUID = "uuid";
    	public static final String JIANGESHIJIAN ="jiangeshijian";
    	public static final String CHIXUSHIJIAN ="chixushijian";
    	public static final String TIME ="time";
    }

    public static final class SgtzColumns implements BaseColumns {
    	public static final String TABLE_NAME = "sgtz";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sgtz");
    	public static final String DEFAULT_SORT_ORDER = "time desc";
    	public static final String UUID = "uuid";
		public static final String TIME = "time";
		public static final String WEIGHT = "weight";
		public static final String HEIGHT = "height";
    }

    /**
     * The td table is the only time-keyed table sorted oldest first ("time asc"). It also keeps a
     * timezone column alongside time.
     */
    public static final class TdColumns implements BaseColumns {
    	public static final String TABLE_NAME = "td";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/td");
    	public static final String DEFAULT_SORT_ORDER = "time asc";
    	public static final String UUID = "uuid";
		public static final String TIME = "time";
		public static final String TIMEZONE = "timezone";
		public static final String TYPE = "type";
		public static final String STATE = "state";
		public static final String VALUE = "value";
    }

    /**
     * Columns for the user table. It defines no uuid column and orders by the inherited _id,
     * lowest first.
     */
    public static final class UserColumns implements BaseColumns {
    	public static final String TABLE_NAME = "user";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
    	public static final String DEFAULT_SORT_ORDER = "_id asc";
    	public static final String NICK_NAME ="nick_name";
    	public static final String DUEDATE ="duedate";
    	public static final String MODE ="mode";
    	public static final String WEIGHT ="weight";
    	public static final String HEIGHT ="height";
    	/**
    	 * The token, name and isbind columns come as sets of four sharing the prefixes bd, qq, wx
    	 * and wb. adding_token has no matching name or isbind column.
    	 */
    	public static final String BD_TOKEN ="bd_token";
    	public static final String ADDING_TOKEN ="adding_token";
    	public static final String QQ_TOKEN ="qq_token";
    	public static final String WX_TOKEN ="wx_token";
    	public static final String WB_TOKEN ="wb_token";
    	public static final String BD_NAME ="bd_name";
    	public static final String QQ_NAME ="qq_name";
    	public static final String WX_NAME ="wx_name";
    	public static final String WB_NAME ="wb_name";
    	public static final String BD_ISBIND ="bd_isbind";
    	public static final String QQ_ISBIND ="qq_isbind";
    	public static final String WX_ISBIND ="wx_isbind";
    	public static final String WB_ISBIND ="wb_isbind";
    	/**
    	 * Each MODIFY_TIME_x below has a SYNC_TIME_x partner with the same suffix, for example
    	 * modify_time_cjda and sync_time_cjda. Keep both lists aligned when a suffix is added.
    	 */
    	public static final String MODIFY_TIME_BBMZ ="modify_time_bbmz";
    	public static final String MODIFY_TIME_DXJL ="modify_time_dxjl";
    	public static final String MODIFY_TIME_GS ="modify_time_gs";
    	public static final String MODIFY_TIME_TD ="modify_time_td";
    	public static final String MODIFY_TIME_SGTZ ="modify_time_sgtz";
    	public static final String MODIFY_TIME_CJDA ="modify_time_cjda";
    	public static final String MODIFY_TIME_CJRL ="modify_time_cjrl";
    	public static final String MODIFY_TIME_DCB ="modify_time_dcb";
    	public static final String MODIFY_TIME_BBYM ="modify_time_bbym";
    	public static final String MODIFY_TIME_USER ="modify_time_user";
    	/**
    	 * Partners of the MODIFY_TIME_x columns above, one for each of the same ten suffixes.
    	 */
    	public static final String SYNC_TIME_BBMZ ="sync_time_bbmz";
    	public static final String SYNC_TIME_DXJL ="sync_time_dxjl";
    	public static final String SYNC_TIME_GS ="sync_time_gs";
    	public static final String SYNC_TIME_TD ="sync_time_td";
    	public static final String SYNC_TIME_SGTZ ="sync_time_sgtz";
    	public static final String SYNC_TIME_CJDA ="sync_time_cjda";
    	public static final String SYNC_TIME_CJRL ="sync_time_cjrl";
    	public static final String SYNC_TIME_DCB ="sync_time_dcb";
    	public static final String SYNC_TIME_BBYM ="sync_time_bbym";
    	public static final String SYNC_TIME_USER ="sync_time_user";
    	public static final String ADDING_ID = "adding_id";
    	
    	/**
    	 * Columns added after the sync pairs. They sit in the same user row as the token and
    	 * timestamp columns.
    	 */
    	public static final String BIRTHDAY_BABY = "birthday_baby";
    	public static final String GENDER_BABY = "gender_baby";
    	public static final String BIRTHDAY_MAMA = "birthday_mama";
    	public static final String LOCATION = "location";
    	public static final String AVATAR_URL = "avatar_url";
    	public static final String TOOLS_COLLECTION = "tools_collection";
    	/**
    	 * These timestamps use the suffix ymrj, but YmrjColumns stores its rows in table yqrj.
    	 * They therefore cannot be built by joining a prefix to that TABLE_NAME.
    	 */
    	public static final String MODIFY_TIME_YMRJ = "modify_time_ymrj";
    	public static final String SYNC_TIME_YMRJ = "sync_time_ymrj";
    	/**
    	 * This pair's suffix matches the TOOLS_COLLECTION column of this table, not any table
    	 * defined in this class.
    	 */
    	public static final String MODIFY_TIME_TOOLS_COLLECTION = "modify_time_tools_collection";
    	public static final String SYNC_TIME_TOOLS_COLLECTION = "sync_time_tools_collection";
    }

    /**
     * Columns for the message table, ordered by messageid ascending rather than by either
     * timestamp column.
     */
    public static final class MessageColumns implements BaseColumns {
    	public static final String TABLE_NAME = "message";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message");
    	public static final String DEFAULT_SORT_ORDER = "messageid asc";
    	public static final String UUID ="uuid";
    	public static final String MESSAGEID ="messageid";
    	public static final String CREATETIME ="createtime";
    	public static final String UPDATETIME ="updatetime";
    }

    public static final class YmrjColumns implements BaseColumns {
    	/**
    	 * Table name and URI path are both "yqrj", while the class name reads Ymrj. Refer to
    	 * TABLE_NAME and CONTENT_URI rather than deriving names from the class.
    	 */
    	public static final String TABLE_NAME = "yqrj";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/yqrj");
    	public static final String DEFAULT_SORT_ORDER = "time desc";
    	public static final String UUID ="uuid";
    	public static final String TIME ="time";
    	public static final String PATH ="path";
    	public static final String CONTENT ="content";
    }
    
    public static final class BbymColumns implements BaseColumns {
    	public static final String TABLE_NAME = "bbym";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bbym");
    	/**
    	 * Sorts on inoculation_time ascending, so the earliest inoculation_time comes first. With
    	 * values 10 and 20, the row at 10 leads.
    	 */
    	public static final String DEFAULT_SORT_ORDER = "inoculation_time asc";
    	public static final String UUID = "uuid";
    	public static final String NAME = "name";
		public static final String NOTIFICATION_TIME = "notification_time";
		public static final String INOCULATION_TIME = "inoculation_time";
		public static final String STATUS = "status";
    }
    
    /**
     * Besides the inherited _id, the ymtc_message table defines only messageid, which is also its
     * sort key.
     */
    public static final class YmtcMessageColumns implements BaseColumns {
    	public static final String TABLE_NAME = "ymtc_message";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ymtc_message");
    	public static final String DEFAULT_SORT_ORDER = "messageid asc";
    	public static final String MESSAGEID ="messageid";
    }
    
    /**
     * Columns for the ymkk_feed_collection table. Rows are ordered by highest _id first rather
     * than by publish_time.
     */
    public static final class YmkkFeedCollectionColumns implements BaseColumns{
		public static final String TABLE_NAME= "ymkk_feed_collection";
		public static final Uri CONTENT_URI=Uri.parse("content://" + AUTHORITY + "/ymkk_feed_collection");
		
		public static final String DEFAULT_SORT_ORDER="_id desc";
		public static final String UUID="uuid";
		public static final String COLLECT_ID="collect_id";
		public static final String FEED_TYPE="feed_type";
		
		public static final String MEDIA_ID="media_id";
		public static final String MEDIA_SOURCE="media_source";	
		public static final String MEDIA_LOGO_URL="media_logo_url";
		
		public static final String TITLE="title";
		public static final String CONTENT="content";
		public static final String IMAGE_URLS="image_urls";
		
		public static final String COST_TIME="cost_time";		
		public static final String PUBLISH_TIME="publish_time";
		
		
		public static final String LAYOUT_TYPE="layout_type";
		public static final String CONTENT_URL="content_url";
		public static final String SHARE_URL="share_url";
		public static final String CONTENT_ID="content_id";
		public static final String ACTION_COMMAND="action_command";
		
		public static final String DESCRIPTION="description";
		
	
		/**
		 * Delimiter defined alongside IMAGE_URLS. Joining two values a and b with it gives "a,b".
		 */
		public static final String IMAGE_URLS_SEPERATOR = ",";
	}
    
    /**
     * Columns for the ymkk_channel table, ordered by _id ascending. Each row holds a channel id,
     * its name and a last_requesttime value.
     */
    public static final class YmkkChannelColumns implements BaseColumns{
		public static final String TABLE_NAME = "ymkk_channel";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ymkk_channel");
		
		public static final String DEFAULT_SORT_ORDER = "_id asc";
		public static final String CHANNEL_ID = "channel_id";
		public static final String CHANNEL_NAME = "channel_name";
		public static final String LAST_REQUESTTIME = "last_requesttime";
	}
    
    /**
     * Columns for the ymkk_feed_cache table. It has the same columns as YmkkFeedCollectionColumns
     * plus channel_id, so changes to one column list usually need the other checked.
     */
    public static final class YmkkFeedCacheColumns implements BaseColumns{
		public static final String TABLE_NAME="ymkk_feed_cache";
		public static final Uri CONTENT_URI=Uri.parse("content://" + AUTHORITY + "/ymkk_feed_cache");
		
		/**
		 * Highest _id first, the same default order as the collection table.
		 */
		public static final String DEFAULT_SORT_ORDER="_id desc";
		
		public static final String UUID="uuid";
		public static final String CHANNEL_ID="channel_id";
		public static final String FEED_TYPE="feed_type";
		
		public static final String MEDIA_ID="media_id";
		public static final String MEDIA_SOURCE="media_source";	
		public static final String MEDIA_LOGO_URL="media_logo_url";
		
		public static final String COLLECT_ID="collect_id";
		public static final String TITLE="title";
		public static final String CONTENT="content";
		public static final String IMAGE_URLS="image_urls";
		
		public static final String COST_TIME="cost_time";		
		public static final String PUBLISH_TIME="publish_time";
		
		public static final String LAYOUT_TYPE="layout_type";
		public static final String CONTENT_URL="content_url";
		public static final String SHARE_URL="share_url";
		public static final String CONTENT_ID="content_id";
		public static final String ACTION_COMMAND="action_command";
		
		public static final String DESCRIPTION="description";

		/**
		 * Same delimiter as YmkkFeedCollectionColumns.IMAGE_URLS_SEPERATOR. A value written with
		 * one splits correctly with the other only while both stay ",".
		 */
		public static final String IMAGE_URLS_SEPERATOR = ",";
	}
}
