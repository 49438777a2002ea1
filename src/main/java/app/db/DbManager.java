/*
 * Opens and hands out one shared SQLite database, and builds and migrates its five tables. Every
 * read goes through openReadDatabase and every write through openWriteDatabase. Both take this
 * object's monitor and return the open database when the helper reports no listened transaction.
 * Otherwise they sleep in 10 ms steps until the helper's flag clears, or until the retry budget
 * runs out and they force the transaction closed and reopen the database. The inner helper is also
 * the transaction listener, so its onBegin, onCommit and onRollback callbacks drive the flag that
 * the open methods poll. On a version bump, onUpgrade moves each TB_ table into a TEMP_ table,
 * sets a preference flag and calls onCreate, which recreates the TB_ tables and copies the rows
 * back.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import androidx.preference.PreferenceManager;

import app.util.Logger;

/**
 * Process-wide access point for the SQLite file. Every query and write first goes through
 * openReadDatabase or openWriteDatabase, which hand back the open shared database at once, and
 * sleep, or close and reopen it, only while a transaction begun with the helper as its listener
 * runs. One retryCount is shared by all callers of this instance, one caller at a time.
 */
public class DbManager extends DatabaseBase {

    /**
     * Created in the constructor. It opens the file only on the first getReadableDatabase or
     * getWritableDatabase call, and it supplies the inTransaction flag that both open methods
     * poll.
     */
    private DbOpenHelper helper;
    /**
     * Assigned by the constructor itself, not by getInstance.
     */
    private static DbManager instance;

    /**
     * Compared as maxRetries < retryCount, so the forced reset fires when retryCount reaches 21.
     * That is after 21 sleeps of 10 ms, about 210 ms of waiting.
     */
    private final int maxRetries = 20;
    /**
     * Shared by both open methods and read and written only under this object's monitor. Each
     * return path sets it back to 0, but a call that throws before its reset leaves the count for
     * the next caller.
     */
    private int retryCount = 0;

    // Waits up to maxRetries * 10 ms for a busy database, then forces it closed and reopens it
    private synchronized SQLiteDatabase openReadDatabase(String argSql){
        // First use: the helper opens the file, running onCreate or onUpgrade when needed, all
        // while this call holds the monitor.
        if(database == null){
            Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 2 : "+argSql);
            retryCount = 0;
            database = helper.getReadableDatabase();
            return database;
        }
        else {
            // An open database that no listened transaction holds is not busy: waiting cannot
            // free a lock that the calling thread holds itself, and closing it would break the
            // cursors that other callers still read.
            if(database.isOpen() && !helper.getInTransaction()) {
                retryCount = 0;
                return database;
            }
            // With an open database, this branch is taken exactly when the flag is set. The loop
            // polls that flag after every 10 ms sleep.
            if(database.isOpen() && helper.getInTransaction()) {
                do {
                    try {
                        // Sleeping while holding the monitor blocks every other caller of either
                        // open method for the whole wait. An interrupt jumps to the catch below
                        // before retryCount is raised, so that pass does not count toward the
                        // limit.
                        Thread.sleep(10);
                        retryCount += 1;
                        // The try block never returns: from the 21st pass on it takes the empty
                        // branch and falls through to finally, which does the reset.
                        if(maxRetries < retryCount){
                        }
                        else {
                            // continue still runs the finally block before the loop condition is
                            // tested, so the limit check in finally sees every increment.
                            continue; //Repeat do loop
                        }
                    }
                    catch (Exception e){
                        // Reached only through an interrupt. If this branch returns, retryCount is
                        // already 0 when finally runs, so the reset is not done a second time.
                        if(maxRetries < retryCount){
                            // Marking the transaction successful makes endTransaction commit it
                            // rather than roll it back. The listener's onCommit then clears the
                            // flag before the database is closed and reopened.
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 4-1 : "+argSql);
                            database = helper.getReadableDatabase();
                            return database;
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    finally {
                        // The usual exit when the transaction outlasts the budget. Example: the
                        // flag is still set after the 21st sleep, retryCount is 21 and 21 > 20, so
                        // the method commits, closes, reopens and returns.
                        if(maxRetries < retryCount){
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 4-1 : "+argSql);
                            database = helper.getReadableDatabase();
                            return database;
                        }
                    }
                } while(helper.getInTransaction());
                // The wait ended in time. The count resets and the helper is asked again, and its
                // answer replaces the field.
                retryCount = 0;
                Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 4-2 : "+argSql);
                database = helper.getReadableDatabase();
                return database;
            }
            else if(database.isOpen() && database.isDbLockedByCurrentThread()) {
                do {
                    try {
                        Thread.sleep(10);
                        retryCount += 1;
                        if(maxRetries < retryCount){
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    catch (Exception e){
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 5-1 : "+argSql);
                            database = helper.getReadableDatabase();
                            return database;
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    finally {
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 5-1 : "+argSql);
                            database = helper.getReadableDatabase();
                            return database;
                        }
                    }
                } while(database.isDbLockedByCurrentThread());
                retryCount = 0;
                Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 5-2 : "+argSql);
                database = helper.getReadableDatabase();
                return database;
            }
            else if(database.isOpen()) {
                do {
                    try {
                        Thread.sleep(10);
                        retryCount += 1;
                        if(maxRetries < retryCount){
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    catch (Exception e){
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 6-1 : "+argSql);
                            database = helper.getReadableDatabase();
                            return database;
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    finally {
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 6-1 : "+argSql);
                            database = helper.getReadableDatabase();
                            return database;
                        }
                    }
                } while(database.isOpen());
                retryCount = 0;
                Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 6-2 : "+argSql);
                database = helper.getReadableDatabase();
                return database;
            }
            else {
                // The field holds a closed database, so the helper opens a fresh one without any
                // waiting.
                Logger.logInfo("DbManager","SmartPassword","getGoodReadDatabase() 7 : "+argSql);
                retryCount = 0;
                database = helper.getReadableDatabase();
                return database;
            }
        }
    }

    // Waits up to maxRetries * 10 ms for a busy database, then forces it closed and reopens it
    private synchronized SQLiteDatabase openWriteDatabase(String argSql){
        // Same path as openReadDatabase but through getWritableDatabase, which can also run
        // onCreate or onUpgrade on the first open.
        if(database == null){
            Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 2 : "+argSql);
            retryCount = 0;
            database = helper.getWritableDatabase();
            return database;
        }
        else {
            // Not busy, as in openReadDatabase.
            if(database.isOpen() && !helper.getInTransaction()) {
                retryCount = 0;
                return database;
            }
            // Polls the flag every 10 ms exactly as the read path does. The 21st pass forces the
            // commit, close and reopen.
            if(database.isOpen() && helper.getInTransaction()) {
                do {
                    try {
                        Thread.sleep(10);
                        retryCount += 1;
                        if(maxRetries < retryCount){
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    catch (Exception e){
                        if(maxRetries < retryCount){
                            // Commits the pending transaction so endTransaction keeps its work,
                            // then closes and reopens through getWritableDatabase.
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 4-1 : "+argSql);
                            database = helper.getWritableDatabase();
                            return database;
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    finally {
                        // With retryCount at 21 this block does the forced reset. After a return
                        // from the catch the count is already 0, so it does nothing.
                        if(maxRetries < retryCount){
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 4-1 : "+argSql);
                            database = helper.getWritableDatabase();
                            return database;
                        }
                    }
                } while(helper.getInTransaction());
                // The flag cleared within the budget, so the helper is asked again for a writable
                // database.
                retryCount = 0;
                Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 4-2 : "+argSql);
                database = helper.getWritableDatabase();
                return database;
            }
            else if(database.isOpen() && database.isDbLockedByCurrentThread()) {
                do {
                    try {
                        Thread.sleep(10);
                        retryCount += 1;
                        if(maxRetries < retryCount){
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    catch (Exception e){
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 5-1 : "+argSql);
                            database = helper.getWritableDatabase();
                            return database;
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    finally {
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 5-1 : "+argSql);
                            database = helper.getWritableDatabase();
                            return database;
                        }
                    }
                } while(database.isDbLockedByCurrentThread());
                retryCount = 0;
                Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 5-2 : "+argSql);
                database = helper.getWritableDatabase();
                return database;
            }
            else if(database.isOpen()) {
                do {
                    try {
                        Thread.sleep(10);
                        retryCount += 1;
                        if(maxRetries < retryCount){
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    catch (Exception e){
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 6-1 : "+argSql);
                            database = helper.getWritableDatabase();
                            return database;
                        }
                        else {
                            continue; //Repeat do loop
                        }
                    }
                    finally {
                        if(maxRetries < retryCount){
                            database.close();
                            retryCount = 0;
                            Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 6-1 : "+argSql);
                            database = helper.getWritableDatabase();
                            return database;
                        }
                    }
                } while(database.isOpen());
                retryCount = 0;
                Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 6-2 : "+argSql);
                database = helper.getWritableDatabase();
                return database;
            }
            else {
                // A closed database in the field is replaced by a newly opened writable one
                // without waiting.
                Logger.logInfo("DbManager","SmartPassword","getGoodWriteDatabase() 7 : "+argSql);
                retryCount = 0;
                database = helper.getWritableDatabase();
                return database;
            }
        }
    }

    /**
     * Synchronizes on the class monitor, not on the instance monitor that the open methods use.
     * Later calls ignore their context argument and return the stored object.
     */
    public static synchronized DbManager getInstance(Context context){
        if(instance == null){
            Logger.logInfo("DbManager","SmartPassword","getInstance() 1");
            // The constructor stores itself in instance, so the reference from new is not kept
            // here.
            new DbManager(context);
            return instance;
        }
        else{
            Logger.logInfo("DbManager","SmartPassword","getInstance() 2");
            return instance;
        }
    }

    /**
     * Each call replaces the shared instance, even when made outside getInstance.
     */
    public DbManager(Context context) {
        Logger.logInfo("DbManager","SmartPassword","DbManager(Context context)");
        instance = this;
        // Building the helper does not touch the file; the first open call does that.
        helper = new DbOpenHelper(context);
    }

    /**
     * Owns the SQLite file at version 1 and is also the transaction listener. Its inTransaction
     * flag is the only signal the open methods use to decide whether to wait.
     */
    private class DbOpenHelper extends SQLiteOpenHelper implements SQLiteTransactionListener {

        private Context appContext = null;
        public DbOpenHelper(Context context)
        {
            // No cursor factory is passed. The base class compares version 1 with the version
            // stored in the file to choose between onCreate and onUpgrade.
            super(context, "SmartPassword.db", null, 1);
            appContext = context;
        }

        /**
         * Written by the listener callbacks on the thread that begins or ends the transaction, and
         * read by the open methods under the DbManager monitor. The field has no lock of its own.
         */
        private boolean inTransaction = false;
        public boolean getInTransaction(){
            return inTransaction;
        }
        public void setInTransaction(boolean value){
            inTransaction = value;
        }

        /**
         * Called by the base class inside its own transaction, which is begun without this
         * listener, so inTransaction stays false while it runs.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            Logger.logInfo("DbManager","SmartPassword","DataBaseManager onCreate()");
            // Each statement has its own try, so a failing CREATE or copy is printed and the next
            // table is still attempted.
            try{
                database.execSQL(getCreateTableQuery("TB_TEMPLATE_LIST"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TB_TEMPLATE_LIST"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Brings back the rows that onUpgrade saved. If TEMP_TEMPLATE_LIST does not exist,
                // the statement throws, the catch prints it and TB_TEMPLATE_LIST stays empty.
                database.execSQL("insert into " + "TB_TEMPLATE_LIST" + " ( "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CT_REGDATE" + ","
                        + "CT_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CT_USE" + " ) "
                        + " select "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CT_REGDATE" + ","
                        + "CT_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CT_USE" + " from " + "TEMP_TEMPLATE_LIST;"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TB_TEMPLATE_LIST"+" select from TEMP_TEMPLATE_LIST");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                database.execSQL(getCreateTableQuery("TB_TEMPLATE_ITEMS"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TB_TEMPLATE_ITEMS"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // _id is in this list, so item ids come from TEMP_TEMPLATE_ITEMS, which onUpgrade
                // filled without copying _id.
                database.execSQL("insert into " + "TB_TEMPLATE_ITEMS" + " ( "
                        + "_id" + ","
                        + "CT_ID" + ","
                        + "CT_CODE" + ","
                        + "TI_TYPE" + ","
                        + "TI_NAME" + ","
                        + "TI_VALUE" + ","
                        + "TI_SORT" + ","
                        + "TI_REGDATE" + ","
                        + "TI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "TI_USE" + " ) "
                        + " select "
                        + "_id" + ","
                        + "CT_ID" + ","
                        + "CT_CODE" + ","
                        + "TI_TYPE" + ","
                        + "TI_NAME" + ","
                        + "TI_VALUE" + ","
                        + "TI_SORT" + ","
                        + "TI_REGDATE" + ","
                        + "TI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "TI_USE" + " from " + "TEMP_TEMPLATE_ITEMS;"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TB_TEMPLATE_ITEMS"+" select from TEMP_TEMPLATE_ITEMS");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                database.execSQL(getCreateTableQuery("TB_CARD_LIST"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TB_CARD_LIST"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Card rows keep the _id values held in TEMP_CARD_LIST.
                database.execSQL("insert into " + "TB_CARD_LIST" + " ( "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CL_TITLE" + ","
                        + "CL_FAVORITE" + ","
                        + "CL_REGDATE" + ","
                        + "CL_UPDATE" + ","
                        + "CL_VIEWDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CL_USE" + " ) "
                        + " select "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CL_TITLE" + ","
                        + "CL_FAVORITE" + ","
                        + "CL_REGDATE" + ","
                        + "CL_UPDATE" + ","
                        + "CL_VIEWDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CL_USE" + " from " + "TEMP_CARD_LIST;"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TB_CARD_LIST"+" select from TEMP_CARD_LIST");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                database.execSQL(getCreateTableQuery("TB_CARD_ITEMS"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TB_CARD_ITEMS"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // _id is left out, so copied card items take ids assigned by the new table, while
                // CL_ID values are copied unchanged.
                database.execSQL("insert into " + "TB_CARD_ITEMS" + " ( "
                        + "CL_ID" + ","
                        + "CI_TYPE" + ","
                        + "CI_NAME" + ","
                        + "CI_VALUE" + ","
                        + "CI_SORT" + ","
                        + "CI_REGDATE" + ","
                        + "CI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CI_USE" + " ) "
                        + " select "
                        + "CL_ID" + ","
                        + "CI_TYPE" + ","
                        + "CI_NAME" + ","
                        + "CI_VALUE" + ","
                        + "CI_SORT" + ","
                        + "CI_REGDATE" + ","
                        + "CI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CI_USE" + " from " + "TEMP_CARD_ITEMS;"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TB_CARD_ITEMS"+" select from TEMP_CARD_ITEMS");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                database.execSQL(getCreateTableQuery("TB_CARD_LOGS"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TB_CARD_LOGS"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Log rows are copied without _id in either list, keeping CL_ID, CG_KIND,
                // CG_REGDATE and the spare columns.
                database.execSQL("insert into " + "TB_CARD_LOGS" + " ( "
                        + "CL_ID" + ","
                        + "CG_KIND" + ","
                        + "CG_REGDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + " ) "
                        + " select "
                        + "CL_ID" + ","
                        + "CG_KIND" + ","
                        + "CG_REGDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + " from " + "TEMP_CARD_LOGS;"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TB_CARD_LOGS"+" select from TEMP_CARD_LOGS");
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * For each table the order is: drop any old TEMP_ copy, create the TEMP_ table, copy the
         * rows into it, then, once that copy succeeded, drop the TB_ table. onCreate then rebuilds
         * the TB_ tables from the TEMP_ tables. This runs in the helper's transaction. An exception
         * from an unguarded DROP therefore rolls the whole upgrade back and leaves the stored
         * version unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.logInfo("DbManager", "SmartPassword",
                    "DataBaseManager onUpgrade() Upgrading database from version " +
                            oldVersion + " to "
                            + newVersion + ", which will destroy all old data");

            // Removes a TEMP_ table left by an earlier upgrade first. Nothing here drops the TEMP_
            // tables after onCreate reads them, so they stay in the file until the next upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + "TEMP_TEMPLATE_LIST");
            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TEMP_TEMPLATE_LIST");
            // If this CREATE fails, the insert below fails too and its catch skips the DROP, so
            // TB_TEMPLATE_LIST stays in place.
            try{
                db.execSQL(getCreateTableQuery("TEMP_TEMPLATE_LIST"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TEMP_TEMPLATE_LIST"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Keeps every column, _id included, so template rows come back with the same ids
                // after onCreate copies them back.
                db.execSQL("insert into " + "TEMP_TEMPLATE_LIST" + " ( "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CT_REGDATE" + ","
                        + "CT_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CT_USE" + " ) "
                        + " select "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CT_REGDATE" + ","
                        + "CT_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CT_USE" + " from " + "TB_TEMPLATE_LIST" + ";"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TEMP_TEMPLATE_LIST"+" select from "+"TB_TEMPLATE_LIST");
                // Each TB_ table is dropped only once its copy succeeded, so a failed copy keeps its
                // rows where they were.
                db.execSQL("DROP TABLE IF EXISTS " + "TB_TEMPLATE_LIST");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TB_TEMPLATE_ITEMS");

            db.execSQL("DROP TABLE IF EXISTS " + "TEMP_TEMPLATE_ITEMS");
            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TEMP_TEMPLATE_ITEMS");
            try{
                db.execSQL(getCreateTableQuery("TEMP_TEMPLATE_ITEMS"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TEMP_TEMPLATE_ITEMS"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Unlike the template list copy, _id is not in this list, so each item row
                // receives a new id in TEMP_TEMPLATE_ITEMS.
                db.execSQL("insert into " + "TEMP_TEMPLATE_ITEMS" + " ( "
                        + "CT_ID" + ","
                        + "CT_CODE" + ","
                        + "TI_TYPE" + ","
                        + "TI_NAME" + ","
                        + "TI_VALUE" + ","
                        + "TI_SORT" + ","
                        + "TI_REGDATE" + ","
                        + "TI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "TI_USE" + " ) "
                        + " select "
                        + "CT_ID" + ","
                        + "CT_CODE" + ","
                        + "TI_TYPE" + ","
                        + "TI_NAME" + ","
                        + "TI_VALUE" + ","
                        + "TI_SORT" + ","
                        + "TI_REGDATE" + ","
                        + "TI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "TI_USE" + " from " + "TB_TEMPLATE_ITEMS" + ";"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TEMP_TEMPLATE_ITEMS"+" select from "+"TB_TEMPLATE_ITEMS");
                db.execSQL("DROP TABLE IF EXISTS " + "TB_TEMPLATE_ITEMS");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TB_TEMPLATE_ITEMS");

            db.execSQL("DROP TABLE IF EXISTS " + "TEMP_CARD_LIST");
            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TEMP_CARD_LIST");
            try{
                db.execSQL(getCreateTableQuery("TEMP_CARD_LIST"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TEMP_CARD_LIST"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // _id is copied here, so card rows keep their ids through both copies.
                db.execSQL("insert into " + "TEMP_CARD_LIST" + " ( "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CL_TITLE" + ","
                        + "CL_FAVORITE" + ","
                        + "CL_REGDATE" + ","
                        + "CL_UPDATE" + ","
                        + "CL_VIEWDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CL_USE" + " ) "
                        + " select "
                        + "_id" + ","
                        + "CT_CODE" + ","
                        + "CL_TITLE" + ","
                        + "CL_FAVORITE" + ","
                        + "CL_REGDATE" + ","
                        + "CL_UPDATE" + ","
                        + "CL_VIEWDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CL_USE" + " from " + "TB_CARD_LIST" + ";"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TEMP_CARD_LIST"+" select from "+"TB_CARD_LIST");
                db.execSQL("DROP TABLE IF EXISTS " + "TB_CARD_LIST");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TB_CARD_LIST");

            db.execSQL("DROP TABLE IF EXISTS " + "TEMP_CARD_ITEMS");
            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TEMP_CARD_ITEMS");
            try{
                db.execSQL(getCreateTableQuery("TEMP_CARD_ITEMS"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TEMP_CARD_ITEMS"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // _id is not copied here, nor in onCreate's copy back, so card item rows are
                // renumbered by each table they pass through.
                db.execSQL("insert into " + "TEMP_CARD_ITEMS" + " ( "
                        + "CL_ID" + ","
                        + "CI_TYPE" + ","
                        + "CI_NAME" + ","
                        + "CI_VALUE" + ","
                        + "CI_SORT" + ","
                        + "CI_REGDATE" + ","
                        + "CI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CI_USE" + " ) "
                        + " select "
                        + "CL_ID" + ","
                        + "CI_TYPE" + ","
                        + "CI_NAME" + ","
                        + "CI_VALUE" + ","
                        + "CI_SORT" + ","
                        + "CI_REGDATE" + ","
                        + "CI_UPDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + ","
                        + "CI_USE" + " from " + "TB_CARD_ITEMS" + ";"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TEMP_CARD_ITEMS"+" select from "+"TB_CARD_ITEMS");
                db.execSQL("DROP TABLE IF EXISTS " + "TB_CARD_ITEMS");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TB_CARD_ITEMS");

            db.execSQL("DROP TABLE IF EXISTS " + "TEMP_CARD_LOGS");
            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TEMP_CARD_LOGS");
            try{
                db.execSQL(getCreateTableQuery("TEMP_CARD_LOGS"));
                Logger.logInfo("DbManager","SmartPassword","CREATE "+"TEMP_CARD_LOGS"+" completed");
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Copies the seven log columns. As with card items, no _id is carried over.
                db.execSQL("insert into " + "TEMP_CARD_LOGS" + " ( "
                        + "CL_ID" + ","
                        + "CG_KIND" + ","
                        + "CG_REGDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + " ) "
                        + " select "
                        + "CL_ID" + ","
                        + "CG_KIND" + ","
                        + "CG_REGDATE" + ","
                        + "TP_STR_01" + ","
                        + "TP_STR_02" + ","
                        + "TP_INT_01" + ","
                        + "TP_INT_02" + " from " + "TB_CARD_LOGS" + ";"
                );
                Logger.logInfo("DbManager","SmartPassword","insert into "+"TEMP_CARD_LOGS"+" select from "+"TB_CARD_LOGS");
                db.execSQL("DROP TABLE IF EXISTS " + "TB_CARD_LOGS");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            Logger.logInfo("DbManager","SmartPassword","DROP TABLE IF EXISTS "+"TB_CARD_LOGS");

            // The flag is written with commit, which returns only after the write is stored. It is
            // written before onCreate runs, and whether or not the copies above succeeded, since
            // each of their failures was caught.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor4sp = prefs.edit();
            editor4sp.putBoolean("PREFERENCE_APP_DB_UPDATED",true);
            editor4sp.commit();

            // Recreates the TB_ tables and fills them from the TEMP_ tables within the same
            // upgrade transaction.
            onCreate(db);
        }

        @Override
        public void onBegin() {
            // Runs when a transaction begun with this helper as its listener starts. From then
            // until it ends, both open methods wait instead of returning the database.
            setInTransaction(true);
        }

        @Override
        public void onCommit() {
            // Clears the flag so waiting open calls leave their loop at the next 10 ms check.
            setInTransaction(false);
        }

        @Override
        public void onRollback() {
            // A rollback clears the flag just as a commit does, so a failed transaction does not
            // keep callers waiting.
            setInTransaction(false);
        }
    }


    /**
     * argClass only labels the log lines in the open method. The caller owns the returned cursor
     * and must close it, not the shared database.
     */
    public Cursor fetchRawQuery(String argClass, String argSql, String[] argSelArgs)
    {
        Logger.logInfo("DbManager","SmartPassword","fetchRawQuery() sql : "+argSql);
        SQLiteDatabase db = openReadDatabase(argClass + " > " + argSql);
        // argSelArgs fills each ? in order; pass null when the SQL has none.
        return db.rawQuery(argSql, argSelArgs);
    }

    /**
     * Null arguments keep SQLiteDatabase.query defaults: null columns returns every column and a
     * null selection returns every row.
     */
    public Cursor fetchRowsFromParams(String argClass, String argTBName, String[] argColumns, String argSelection, String[] argSelectionArgs, String argGroupBy, String argHaving, String argOrderBy)
    {
        Logger.logInfo("DbManager","SmartPassword","fetchRowsFromParams1() table : "+argTBName);
        SQLiteDatabase db = openReadDatabase(argClass + " > " + argTBName);
        return db.query(argTBName, argColumns, argSelection, argSelectionArgs, argGroupBy, argHaving, argOrderBy);
    }

    /**
     * With a null nullColumnHack, empty ContentValues cannot form an INSERT. SQLiteDatabase.insert
     * then returns -1, as it does for any SQL error; otherwise it returns the new row id.
     */
    public long insertRow(String argClass, String argTBName, ContentValues argCV)
    {
        Logger.logInfo("DbManager","SmartPassword","insertRowFromCV() table : "+argTBName);
        SQLiteDatabase db = openWriteDatabase(argClass + " > " + argTBName);
        return db.insert(argTBName, null, argCV);
    }

    /**
     * execSQL runs one statement and returns no rows, so queries belong in fetchRawQuery. The
     * local variable hides the inherited database field only within this method.
     */
    public void runRawQuery(String argClass, String argSql)
    {
        Logger.logInfo("DbManager","SmartPassword","runRawQuery() sql : "+argSql);
        SQLiteDatabase database = openWriteDatabase(argClass + " > " + argSql);
        // SQL errors thrown by execSQL are not caught here and reach the caller.
        database.execSQL(argSql);
    }

    /**
     * Same as runRawQuery but without the log line.
     */
    public void runSql(String argClass, String argSql){
        // openWriteDatabase still logs whenever it opens, waits or reopens, so only this method's
        // own line is skipped.
        SQLiteDatabase database = openWriteDatabase(argClass + " > " + argSql);
        database.execSQL(argSql);
    }
}
