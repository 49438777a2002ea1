/*
 * Holds the SQLite schema as SQL text, one CREATE TABLE statement per known table name, plus a
 * fixed schema version and a slot for an open database handle. getCreateTableQuery is static and
 * pure apart from one log call, so it can be used without an instance and without an open
 * database. The TEMP_ tables repeat the column lists of the matching TB_ tables exactly. Each
 * table except the two log tables ends with a Y/N use flag defaulting to 'Y'. Every table carries
 * two spare text columns and two spare integer columns, TP_STR_01/02 and TP_INT_01/02.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import app.util.Logger;

/**
 * Subclasses share the version number and the database handle; no method here opens, reads or
 * writes that handle.
 */
public abstract class DatabaseBase {
    /**
     * Set only by the constructor, so every instance reports 1 whatever subclass builds it.
     */
    public final int version;
    /**
     * Public and mutable, and assigned nowhere in this class, so it stays null until code outside
     * this class stores a handle.
     */
    public SQLiteDatabase database;

    public DatabaseBase() {
        version = 1;
    }

    /**
     * Builds the CREATE TABLE statement for the given table name.
     * Returns an empty string for an unknown table name.
     */
    public static String getCreateTableQuery(String _table) {
        // Logs the requested name before any matching, so unknown names are recorded too; a null
        // name fails later, at the first equals call, with a NullPointerException.
        Logger.logInfo("DbBase", "SmartPassword", "getCreateTableQuery() _table : " + _table);

        StringBuilder sbQuery = new StringBuilder();
        // Appending an empty string leaves the builder empty, which is what makes the unknown-name
        // case return "".
        sbQuery.append("");

        // Names are matched with case-sensitive equals, so "tb_template_list" falls through every
        // branch and yields an empty string.
        if (_table.equals("TB_TEMPLATE_LIST")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TB_TEMPLATE_LIST");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            // AUTOINCREMENT makes SQLite never hand out the _id of a deleted row again, so ids
            // keep growing for the life of the table.
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CT_CODE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CT_REGDATE");
            // strftime('%s','now') gives Unix epoch seconds as text; a TIMESTAMP column has
            // NUMERIC affinity, so the text is stored as an integer, for example '1000' becomes
            // 1000.
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("CT_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CT_USE");
            // The row is flagged through this column rather than removed; a row inserted without a
            // value gets 'Y'.
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TB_TEMPLATE_ITEMS")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TB_TEMPLATE_ITEMS");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            // The link to a template row is stored here as an INTEGER, but no foreign key is
            // declared, so SQLite does not check that the id exists.
            sbQuery.append("CT_ID");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CT_CODE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_TYPE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_NAME");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_VALUE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_SORT");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TI_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TI_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TI_USE");
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TB_CARD_LIST")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TB_CARD_LIST");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CT_CODE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CL_TITLE");
            sbQuery.append(" TEXT, ");
            // The type and its default are appended in two steps; together they read "CL_FAVORITE
            // TEXT DEFAULT 'N',", so new cards start unmarked.
            sbQuery.append("CL_FAVORITE");
            sbQuery.append(" TEXT ");
            sbQuery.append(" DEFAULT 'N', ");
            sbQuery.append("CL_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("CL_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            // Gets the same insert-time default as the other dates; the value changes only when a
            // caller writes it.
            sbQuery.append("CL_VIEWDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CL_USE");
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TB_CARD_ITEMS")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TB_CARD_ITEMS");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            // Declared TEXT here, whereas CT_ID in the template item tables is INTEGER; with TEXT
            // affinity a number written here is stored as text.
            sbQuery.append("CL_ID");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_TYPE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_NAME");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_VALUE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_SORT");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CI_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("CI_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CI_USE");
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TB_CARD_LOGS")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TB_CARD_LOGS");
            // Parentheses without surrounding spaces are still valid SQL; the spacing makes no
            // difference to SQLite.
            sbQuery.append("(");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CL_ID");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CG_KIND");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CG_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')), ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            // Closes the column list without a trailing comma, because TP_INT_02 is the last
            // column of this table.
            sbQuery.append(" INTEGER ");
            sbQuery.append(");");
        } else if (_table.equals("TEMP_TEMPLATE_LIST")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TEMP_TEMPLATE_LIST");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CT_CODE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CT_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("CT_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CT_USE");
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TEMP_TEMPLATE_ITEMS")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TEMP_TEMPLATE_ITEMS");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CT_ID");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CT_CODE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_TYPE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_NAME");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_VALUE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TI_SORT");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TI_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TI_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TI_USE");
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TEMP_CARD_LIST")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TEMP_CARD_LIST");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CT_CODE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CL_TITLE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CL_FAVORITE");
            sbQuery.append(" TEXT ");
            sbQuery.append(" DEFAULT 'N', ");
            sbQuery.append("CL_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("CL_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("CL_VIEWDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CL_USE");
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TEMP_CARD_ITEMS")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TEMP_CARD_ITEMS");
            sbQuery.append(" ( ");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CL_ID");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_TYPE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_NAME");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_VALUE");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CI_SORT");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CI_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("CI_UPDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')) , ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("CI_USE");
            sbQuery.append(" TEXT DEFAULT 'Y' ");
            sbQuery.append(" ); ");
        } else if (_table.equals("TEMP_CARD_LOGS")) {
            sbQuery.append(" CREATE TABLE ");
            sbQuery.append("TEMP_CARD_LOGS");
            sbQuery.append("(");
            sbQuery.append("_id");
            sbQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sbQuery.append("CL_ID");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CG_KIND");
            sbQuery.append(" TEXT, ");
            sbQuery.append("CG_REGDATE");
            sbQuery.append(" TIMESTAMP DEFAULT (strftime('%s', 'now')), ");
            sbQuery.append("TP_STR_01");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_STR_02");
            sbQuery.append(" TEXT, ");
            sbQuery.append("TP_INT_01");
            sbQuery.append(" INTEGER, ");
            sbQuery.append("TP_INT_02");
            sbQuery.append(" INTEGER ");
            sbQuery.append(");");
        }

        // Returns either one complete statement ending in a semicolon or, for a name with no
        // branch, an empty string.
        return sbQuery.toString();
    }
}
