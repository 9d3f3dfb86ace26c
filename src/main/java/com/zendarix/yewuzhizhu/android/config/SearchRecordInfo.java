/*
 * Keeps a short list of search keywords, oldest first, in a file under App.FilesDir/data. insert()
 * reloads the file, moves a repeated keyword to the end, trims the oldest when the list is long
 * and writes it back; clear() deletes the file.
 */
package com.zendarix.yewuzhizhu.android.config;

import com.zendarix.yewuzhizhu.android.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import util.MD5;
import util.StreamUtil;

public class SearchRecordInfo {
    public static ArrayList<String> mSearchRecord = null;
    private static String Path = App.FilesDir + "/data/" + MD5.get("SearchRecordInfo");

    private SearchRecordInfo() {
    }

    public static boolean read() {
        if (new File(Path).exists()) {
            try {
                mSearchRecord = (ArrayList) StreamUtil.toObject(Path);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean insert(String key) {
        try {
            if (read()) {
                String keyTemp = null;
                // A repeated keyword is removed first, so it is never stored twice and lands at
                // the end.
                if (mSearchRecord.contains(key)) {
                    Iterator<String> iterator = mSearchRecord.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String stringTemp = iterator.next();
                        if (stringTemp.equals(key)) {
                            keyTemp = stringTemp;
                            break;
                        }
                    }
                    mSearchRecord.remove(keyTemp);
                }
                // Trims only when more than five entries remain, so the list tops out at six: with
                // six, index 0 goes and the add restores six.
                if (mSearchRecord.size() > 5) {
                    mSearchRecord.remove(0);
                }
                mSearchRecord.add(key);
            } else {
                // A missing or unreadable file starts over with just this keyword.
                mSearchRecord = new ArrayList<>();
                mSearchRecord.add(key);
            }
            StreamUtil.output(Path, mSearchRecord);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean clear() {
        try {
            // File.delete signals failure by returning false rather than throwing, and that result
            // is ignored here; mSearchRecord itself is not emptied.
            new File(Path).delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
