/*
 * Stores articles as rows of (_id, title, content) in a single SQLite table through
 * SQLiteOpenHelper. Each method opens the database itself through getReadableDatabase or
 * getWritableDatabase. Ids are assigned by SQLite on insert and are never rewritten. Reordering
 * swaps title and content between two ids instead. getAllArticles returns rows in reverse cursor
 * order, and newArticle inserts a row and reads back the id of the last row.
 */
package com.selratix.textie.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selratix.textie.Editor;
import com.selratix.textie.utils.item.ArticleItem;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this version makes onUpgrade drop the table, and with it every stored article.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "article_database";
    /**
     * Only the first constructor sets this.
     */
    private Context mContext;

    private static final String table_name = "articles";
    private static final String table_id = "_id";
    private static final String table_title = "title";
    private static final String table_content = "content";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so add() can leave it out and SQLite
        // assigns it.
        String create_table = "CREATE TABLE " + table_name
                            + "(" + table_id + " INTEGER PRIMARY KEY UNIQUE,"
                            + table_title + " TEXT, "
                            + table_content + " TEXT)";
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table_name);
        onCreate(db);
    }

    public ArrayList<ArticleItem> getAllArticles() {
        ArrayList<ArticleItem> ret = new ArrayList<ArticleItem>();
        String query = "SELECT * FROM " + table_name;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(query, null);

        // The rows are walked from last to first, so cursor ids 1, 2, 3 give the list [3, 2, 1].
        // An empty table returns an empty list.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToLast();

            while (true) {
                ret.add(new ArticleItem(cur.getInt(cur.getColumnIndex(table_id)),
                        cur.getString(cur.getColumnIndex(table_title)),
                        cur.getString(cur.getColumnIndex(table_content))));

                if (cur.isFirst())
                    break;

                cur.moveToPrevious();
            }
        }
        if (cur != null) {
            cur.close();
        }

        return ret;
    }

    /**
     * Returns the _id of the last row after inserting, or Editor.NEW_ARTICLE if the cursor is
     * null. An empty table after the insert would make getInt fail.
     */
    public int newArticle(ArticleItem item) {
        // Takes the last cursor row to be the one just inserted by add().
        add(item);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM " + table_name, null);
        int i = Editor.NEW_ARTICLE;

        if (cur != null) {
            cur.moveToLast();
            i = cur.getInt(cur.getColumnIndex(table_id));
            cur.close();
        }

        return i;
    }

    public void saveArticle(ArticleItem item) {
        update(item);
    }

    public ArticleItem getArticle(int id) {
        ArticleItem item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is concatenated into the SQL, and the first matching row is read.
        String query = "SELECT * FROM " + table_name + " WHERE " + table_id + "=" + id;
        Cursor cur = db.rawQuery(query, null);
        if (cur != null) {
            cur.moveToFirst();
            item = new ArticleItem(cur.getInt(cur.getColumnIndex(table_id)),
                    cur.getString(cur.getColumnIndex(table_title)),
                    cur.getString(cur.getColumnIndex(table_content)));
            cur.close();
        }

        return item;
    }

    /**
     * Matches the row by _id through a bound argument and changes only title and content. If no
     * row has that id, nothing changes.
     */
    public void update(ArticleItem item) {
        ContentValues values = new ContentValues();
        values.put(table_title, item.getTitle());
        values.put(table_content, item.getContent());
        String[] s =  {"" + item.getId() };
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(table_name, values, table_id + "=?", s);
    }

    /**
     * add() ignores the item's id, so a new row gets a fresh id from SQLite rather than
     * item.getId().
     */
    public void insertOrUpdate(ArticleItem item) {
        if (checkIfArticleExist(item.getId())) {
            update(item);
        } else {
            add(item);
        }
    }

    public void add(ArticleItem item) {
        ContentValues values = new ContentValues();
        values.put(table_title, item.getTitle());
        values.put(table_content, item.getContent());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(table_name, null, values);
    }

    public void swap(int fromId, int toId) {
        swap(getArticle(fromId), getArticle(toId));
    }

    /**
     * Row fromItem.id receives toItem's text and row toItem.id receives fromItem's, while the ids
     * stay put. For example, ids 5 "A" and 7 "B" become 5 "B" and 7 "A".
     */
    public void swap(ArticleItem fromItem, ArticleItem toItem) {
        ArticleItem tempTo = new ArticleItem(fromItem.getId(), toItem.getTitle(), toItem.getContent());
        ArticleItem tempFrom = new ArticleItem(toItem.getId(), fromItem.getTitle(), fromItem.getContent());
        update(tempTo);
        update(tempFrom);
    }

    public void remove(ArticleItem item) {
        remove(item.getId());
    }

    /**
     * Deletes by id. An id with no row deletes nothing.
     */
    public void remove(int id) {
        String s = "DELETE FROM " + table_name + " WHERE " + table_id + "=" + id;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(s);
    }

    /**
     * Returns true when at least one row has this _id.
     */
    public boolean checkIfArticleExist(int id) {
        SQLiteDatabase sqldb = this.getReadableDatabase();

        String Query = "Select * from " + table_name + " where " + table_id + " = " + id;
        Cursor cursor = sqldb.rawQuery(Query, null);
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
