/*
 * Pairs each SQLite table name with the URI path segment DataProvider registers for it;
 * DataProvider turns each path into a match code and each code back into the table name listed
 * here.
 */
package com.ixdador.android.db;

/**
 * The table names and the corresponding content provider paths.
 */
public abstract class IxdadorTables {
    public static final String PRAISE_TABLE = "praise";
    public static final String PRAISE_TABLE_V2 = "praise_v2";
    public static final String PRAISE_PATH = "praises";
    /**
     * Mapped to the same code with or without a trailing row id.
     */
    public static final String PRAISE_PATH_V2 = "praises_v2";

    public static final String PROF_ITEM_TABLE = "profile_item";// table names
    public static final String PROF_ITEMS_PATH = "profile_items";

    public static final String PROFILE_TABLE = "profile";
    public static final String PROFILES_PATH = "profiles";

    public static final String CONVERSATION_TABLE = "conversation";
    public static final String CONVERSATION_PATH = "conversations";

    public static final String CONTACTS_TABLE = "contact";
    /**
     * Registered only with a numeric row id, never as a list.
     */
    public static final String CONTACTS_PATH = "contacts";

    public static final String COMMENT_TABLE = "comment";
    public static final String COMMENTS_PATH = "comments";

    public static final String LOCORG_TABLE = "loc_org";
    /**
     * Location rows are reached under a path that differs from the table name.
     */
    public static final String LOCORG_PATH = "locations";

    public static final String UPVOTE_TABLE = "upvote";
    public static final String UPVOTE_PATH = "upvotes";

    public static final String MESSAGE_THREAD_TABLE = "message_thread";
    public static final String MESSAGE_THREAD_PATH = "message_threads";

    public static final String MESSAGE_TABLE = "message";
    public static final String MESSAGE_PATH = "messages";

    /**
     * Followed by any key segment, which is stored in the pagination row's path column.
     */
    public static final String PAGINATION_PATH = "pagination";
    public static final String PAGINATION_TABLE = "pagination";
}
