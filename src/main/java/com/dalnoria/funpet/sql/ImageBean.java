/*
 * greenDAO stores id, fileName and time as columns of the entity. The @Transient fields live only
 * in memory and are not filled when a row is read back. The three-argument constructor takes
 * exactly the stored fields, while the one-argument one sets only the path. Serializable lets a
 * bean travel through a Bundle, as it does in the image dialog's arguments.
 */
package com.dalnoria.funpet.sql;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.Serializable;

/**
 * An image: a local photo row (path and scan time) in the IMAGE_BEAN table, and also a post image
 * from the server (thumb, image_url). checked and index are list-selection state only.
 */
@Entity
public class ImageBean implements Serializable {
    /**
     * Fixed so that a serialized bean stays readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until greenDAO inserts the row and assigns the next id.
     */
    @Id(autoincrement = true)
    private Long id;
    private String fileName;
    private long time;

    @Transient
    private String thumb;
    @Transient
    private String image_url;
    @Transient
    private boolean isChecked;
    @Transient
    private int index;

    public ImageBean(String fileName) {
        this.fileName = fileName;
    }

    public ImageBean(Long id, String fileName, long time) {
        this.id = id;
        this.fileName = fileName;
        this.time = time;
    }

    public ImageBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
