/*
 * Ignores the page argument and returns TheGJYB.pageItems itself, so every caller shares the
 * activity's list.
 */
package com.dravanix.app.HappyEnglish;

import java.util.ArrayList;

class EntryListProviderImpl implements EntryListProvider {
    final TheGJYB owner;
    EntryListProviderImpl(TheGJYB activity) {
        owner = activity;
    }
    @Override
    public ArrayList<PageData> getEntries(int page) {
        return owner.pageItems;
    }
}
