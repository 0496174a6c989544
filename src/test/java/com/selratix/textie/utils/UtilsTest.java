/*
 * Plain JUnit tests for Utils: one turns a hand-built Firebase DataSnapshot into ArticleItem
 * objects, the other checks how export file names are chosen. The TemporaryFolder rule gives each
 * test an empty directory that is removed afterwards.
 */
package com.selratix.textie.utils;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.core.Path;
import com.firebase.client.snapshot.IndexedNode;
import com.firebase.client.snapshot.NodeUtilities;
import com.selratix.textie.utils.item.ArticleItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Map<String, Object> article(int id, String title, String content) {
        // Keys mirror ArticleItem's field names so each child can be mapped onto it.
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("content", content);
        return map;
    }

    @Test
    public void snapshotChildrenBecomeArticles() {
        Map<String, Object> articles = new HashMap<>();
        articles.put("a", article(3, "Three", "third"));
        articles.put("b", article(7, "Seven", "# seventh"));
        // The snapshot is built locally from the map as JSON at path articles, with no server
        // involved.
        DataSnapshot snapshot = new DataSnapshot(new Firebase(null, new Path("articles")),
                IndexedNode.from(NodeUtilities.NodeFromJSON(articles)));

        ArrayList<ArticleItem> items = Utils.getDataFrom(snapshot.getChildren());

        assertEquals(2, items.size());
        // Children without priorities come back sorted by key, so a precedes b and the order is
        // fixed.
        assertEquals(3, items.get(0).getId());
        assertEquals("Three", items.get(0).getTitle());
        assertEquals("third", items.get(0).getContent());
        assertEquals(7, items.get(1).getId());
        assertEquals("# seventh", items.get(1).getContent());
    }

    @Test
    public void exportNamesComeFromTheTitleAndAreNumberedWhenTaken() throws Exception {
        // An empty title falls back to the name export.
        assertEquals("export.md", Utils.getTempFileNameForArticle("", ".md"));

        File dir = folder.getRoot();
        assertEquals(new File(dir, "note.md"), Utils.findRightFile(dir, "note", ".md"));
        new File(dir, "note.md").createNewFile();
        new File(dir, "note0.md").createNewFile();
        // Numbering starts at 0 and takes the first free name: with note.md and note0.md taken,
        // the result is note1.md.
        assertEquals(new File(dir, "note1.md"), Utils.findRightFile(dir, "note", ".md"));
    }
}
