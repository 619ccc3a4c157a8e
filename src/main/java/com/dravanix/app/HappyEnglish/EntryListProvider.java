/*
 * Supplies the list of PageData entries for a given page number.
 */
package com.dravanix.app.HappyEnglish;

import java.util.ArrayList;

public interface EntryListProvider {
    public ArrayList<PageData> getEntries(int page);
}
