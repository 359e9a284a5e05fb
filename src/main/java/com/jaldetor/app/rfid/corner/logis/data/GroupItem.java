/*
 * Groups load items under a name, with a flag, a location, and creation and load times. It keeps a
 * parallel list of their tags so membership can be tested by tag. addAll is the path that keeps
 * the two lists in step. getItems and getTags return the live lists, so anything added through
 * them directly leaves contains out of step with items.
 */
package com.jaldetor.app.rfid.corner.logis.data;

import com.jaldetor.lib.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupItem {
    private int id;
    private String name;
    private boolean flag;
    private String location;
    private Date createTime;
    private Date loadTime;
    private List<LoadItem> items;
    private List<String> tags;

    /**
     * Starts with an empty name and location and no times; id 0 stands for a group not yet given
     * an id.
     */
    public GroupItem() {
        this.id = 0;
        this.name = "";
        this.flag = false;
        this.location = "";
        this.createTime = null;
        this.loadTime = null;

        items = new ArrayList<>();
        tags = new ArrayList<>();
    }

    /**
     * Stamps createTime with the current time, whereas the no-argument constructor leaves it null;
     * loadTime starts null in both.
     */
    public GroupItem(String name) {
        this.id = 0;
        this.name = name;
        this.flag = false;
        this.location = "";
        this.createTime = DateUtil.getCurrent();
        this.loadTime = null;

        items = new ArrayList<>();
        tags = new ArrayList<>();
    }

    public GroupItem(int id, String name, boolean flag, String location, Date createTime, Date loadTime) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        this.location = location;
        this.createTime = createTime;
        this.loadTime = loadTime;

        items = new ArrayList<>();
        tags = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(Date loadTime) {
        this.loadTime = loadTime;
    }

    public List<LoadItem> getItems() {
        return items;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Appends the items, then each item's tag in the same order, so both lists keep the same
     * length. Adding two items tagged "A" stores "A" twice, because duplicates are kept.
     */
    public void addAll(List<LoadItem> list) {
        items.addAll(list);
        for (LoadItem item : list) {
            tags.add(item.getTag());
        }
    }

    /**
     * Linear scan of the tag list with String equality, so the cost grows with the group size.
     */
    public boolean contains(String tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        // Null dates print as empty strings, and the last number is the count of items.
        return String.format(Locale.US, "%d, [%s], %s, [%s], [%s], [%s], %d", this.id, this.name, this.flag, this.location, (this.createTime != null) ? DateUtil.toString(this.createTime) : "", (this.loadTime != null) ? DateUtil.toString(this.loadTime) : "", (this.items != null) ? this.items.size() : 0);
    }
}
