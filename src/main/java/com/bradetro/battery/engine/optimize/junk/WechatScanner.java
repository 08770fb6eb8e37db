/*
 * Walks each entry of tencent/MicroMsg under external storage. Each accepted file is sorted by its
 * path relative to that folder into one of six groups and added both to the shared junk list and
 * to its group. The lists and the two flags are read during the walk, so the setters take effect
 * on the files classified after they are called. onScanStart rebuilds the six group lists before
 * the walk, and the six getters wrap a group's files as one JunkInfo afterwards.
 */
package com.bradetro.battery.engine.optimize.junk;

import android.content.Context;
import android.os.Environment;

import com.bradetro.battery.entity.model.optimize.JunkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * WeChat's folder, tencent/MicroMsg under external storage, in six groups: 1 garbage, 2 H5 cache,
 * 3 images, 4 videos, 5 voice, 6 emoji. The files of groups 1 and 2 are selected, the others not.
 * Lists hold folder paths relative to WeChat's folder.
 */
public class WechatScanner extends FileJunkScanner {
    private static final String H5_CACHE_FOLDER = "wxcache";
    private static final String EMOJI_FOLDER = "emoji";
    /**
     * While false, files under "wxcache/" fall into no group unless the garbage list or the
     * blacklist claims them.
     */
    private boolean h5Option;
    private boolean emojiOption;
    /**
     * Every list starts empty. A scan with no setters called puts nothing in groups 1, 3, 4 and 5
     * (and group 1 gets files only through the blacklist), while the empty filter lists let every
     * file pass.
     */
    private List<String> garbageList = Collections.emptyList();
    private List<String> imageList = Collections.emptyList();
    private List<String> videoList = Collections.emptyList();
    private List<String> voiceList = Collections.emptyList();
    private List<String> whitelist = Collections.emptyList();
    private List<String> blacklist = Collections.emptyList();
    private List<String> ignoreList = Collections.emptyList();
    private List<String> excludeList = Collections.emptyList();
    /**
     * Indexes 0 to 5 match groups 1 to 6; the lists are empty until the first onScanStart.
     */
    private final List<List<JunkInfo>> groups = new ArrayList<>();

    public WechatScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    private File getWechatFolder() {
        return new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
    }

    @Override
    public void onScanStart() {
        // New inner lists replace the old ones, so a second scan does not keep the first scan's
        // files. A JunkInfo taken from an earlier scan still holds its own children.
        groups.clear();
        for (int i = 0; i < 6; i++) {
            groups.add(new ArrayList<JunkInfo>());
        }
        // The groups must exist before this runs, because scanRoot adds to them during the walk.
        super.onScanStart();
    }

    @Override
    protected File[] getRoots() {
        // Null when the WeChat folder is missing, which leaves the scan with no roots and no
        // progress.
        return getWechatFolder().listFiles();
    }

    @Override
    protected boolean accept(File file) {
        if (file.isDirectory()) {
            // Folders are matched by exact name at any depth, including a top-level root. An
            // ignored folder is never walked.
            return !ignoreList.contains(file.getName());
        }
        for (String exclude : excludeList) {
            // The exclude entries are name suffixes, so "tmp" drops both "a.tmp" and "atmp".
            if (file.getName().endsWith(exclude)) {
                return false;
            }
        }
        // A whitelist entry only has to appear somewhere in the relative path: "abc" drops
        // "image2/abc123.jpg".
        return !holds(getRelativePath(file), whitelist);
    }

    @Override
    protected void scanRoot(File root) {
        for (File file : walk(root)) {
            // A file that no rule claims (-1) is found by the walk but added neither to the junk
            // list nor to any group.
            int group = getGroupIndex(getRelativePath(file));
            if (group >= 0) {
                // The JunkInfo that addJunk puts in the junk list is the same object placed in the
                // group; groups 1 and 2 get state 2 and the others get 0.
                groups.get(group).add(addJunk(file, group < 2 ? 2 : 0));
            }
        }
    }

    /**
     * The first match wins, checked in this order: garbage list or blacklist, H5, image, video,
     * voice, emoji. With imageList ["image2"] and blacklist ["image2/ab"], "image2/ab/c.jpg" goes
     * to index 0.
     */
    private int getGroupIndex(String path) {
        if (isUnder(path, garbageList) || holds(path, blacklist)) {
            return 0;
        } else if (h5Option && path.startsWith(H5_CACHE_FOLDER + "/")) {
            return 1;
        } else if (isUnder(path, imageList)) {
            return 2;
        } else if (isUnder(path, videoList)) {
            return 3;
        } else if (isUnder(path, voiceList)) {
            return 4;
        } else if (emojiOption && path.startsWith(EMOJI_FOLDER + "/")) {
            return 5;
        }
        return -1;
    }

    private String getRelativePath(File file) {
        // Cuts off the WeChat folder's path and the separator after it:
        // "X/tencent/MicroMsg/image2/a.jpg" gives "image2/a.jpg". This depends on every file
        // coming from below that folder, which the roots from getRoots ensure.
        return file.getPath().substring(getWechatFolder().getPath().length() + 1);
    }

    private static boolean isUnder(String path, List<String> folders) {
        for (String folder : folders) {
            // The appended "/" keeps "image" from matching "image2/a.jpg".
            if (path.startsWith(folder + "/")) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(String path, List<String> entries) {
        for (String entry : entries) {
            // A plain substring test anywhere in the path, unlike isUnder's prefix test.
            if (path.contains(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The group's files as one JunkInfo, or null when it has none.
     */
    private JunkInfo getGroup(int index) {
        // Null before the first scan, while groups is empty, and for a group that found no files.
        if (groups.size() <= index || groups.get(index).isEmpty()) {
            return null;
        }
        long size = 0;
        for (JunkInfo info : groups.get(index)) {
            // Adds up the members' sizes: items of 100 and 250 bytes give 350.
            size += info.getSize();
        }
        // The group's path is the WeChat folder itself, and its children are the group's own list,
        // not a copy.
        return new JunkInfo(getWechatFolder().getPath(), size, index < 2 ? 2 : 0, groups.get(index));
    }

    public JunkInfo getFirstGroup() {
        return getGroup(0);
    }

    public JunkInfo getSecondGroup() {
        return getGroup(1);
    }

    public JunkInfo getThirdGroup() {
        return getGroup(2);
    }

    public JunkInfo getFourthGroup() {
        return getGroup(3);
    }

    public JunkInfo getFifthGroup() {
        return getGroup(4);
    }

    public JunkInfo getSixthGroup() {
        return getGroup(5);
    }

    /**
     * Replaces all four folder lists and both flags at once. None of the lists may be null, since
     * isUnder iterates over each of them while a file is being classified.
     */
    public void setCleanOptions(boolean h5Option, boolean emojiOption, List<String> garbageList, List<String> imageList, List<String> videoList, List<String> voiceList) {
        this.h5Option = h5Option;
        this.emojiOption = emojiOption;
        this.garbageList = garbageList;
        this.imageList = imageList;
        this.videoList = videoList;
        this.voiceList = voiceList;
    }

    /**
     * Also read on every accepted file, so a null list fails the same way as in setCleanOptions.
     */
    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    public void setBlacklist(List<String> blacklist) {
        this.blacklist = blacklist;
    }

    public void setIgnoreList(List<String> ignoreList) {
        this.ignoreList = ignoreList;
    }

    public void setExcludeList(List<String> excludeList) {
        this.excludeList = excludeList;
    }
}
