/*
 * Holds two shared lists of RecordRowHolder, reached through a lazily created single instance and
 * picked by index 0 or 1.
 */
package com.zenrelix.callu;

import java.util.ArrayList;

public class MultiSelectList{
    private static MultiSelectList instance = null;
    private ArrayList<RecordRowHolder> firstList = new ArrayList<RecordRowHolder>();
    private ArrayList<RecordRowHolder> secondList = new ArrayList<RecordRowHolder>();

    private static String TAG="Vault";

    public static MultiSelectList getinstance(){
        if(instance==null){
            instance = new MultiSelectList();
        }

        return instance;
    }

    public MultiSelectList(){

    }

    /**
     * Index 0 gives the first list and 1 the second; any other index returns null, so callers must
     * check the result.
     */
    public ArrayList<RecordRowHolder> getList(int index){
        if(index == 0){
            return firstList;
        }else if(index == 1){
            return secondList;
        }

        return null;
    }
}
