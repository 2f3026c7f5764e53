/*
 * Writes two queried bus lines through DataBaseService and checks that the history lists them with
 * their fields in insertion order. It then checks that deleting one by id leaves only the other.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;

import com.galtatix.yidaobus.db.DataBaseService;
import com.galtatix.yidaobus.model.QueryedBusLine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryedBusLineDbTest {

    @Test
    public void queriedLinesAreStoredListedAndDeleted() {
        DataBaseService db = new DataBaseService(AppHost.app());
        // The id passed in is 0; the returned value is the id the row was stored under, used below
        // to find and delete it.
        long id = db.insert(new QueryedBusLine(0, "1路", "西河沿", "东关", 1000L));
        db.insert(new QueryedBusLine(0, "5路", "南苑路", "北关", 2000L));

        List<QueryedBusLine> rows = db.getHistoryList();
        assertEquals(2, rows.size());
        QueryedBusLine row = rows.get(0);
        assertEquals(id, row.getId());
        assertEquals("1路 西河沿 东关 1000",
                row.getBusName() + " " + row.getStarPos() + " " + row.getEndPos() + " " + row.getTimetemp());

        // Deleting by that id must affect exactly one row.
        assertEquals(1, db.deleteById((int) id));
        rows = db.getHistoryList();
        assertEquals(1, rows.size());
        assertEquals("5路", rows.get(0).getBusName());
        db.closeDB();
    }
}
