/*
 * Holds one gallery entry as strings; imagepath is the only field with a getter, and
 * ViewPagerAdapter reads it to fetch each page's picture.
 */
package com.BraraDex.Model;

/** One picture of the home gallery, as the HomeView answer gives it. */
public class HomeviewModel {

    private String homeid, userid, photoname, createdate, deletedate, imagepath;

    public void setHomeid(String homeid) {
        this.homeid = homeid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setPhotoname(String photoname) {
        this.photoname = photoname;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setDeletedate(String deletedate) {
        this.deletedate = deletedate;
    }

    /**
     * ViewPagerAdapter opens this as a URL, so a null or malformed path ends in a logged exception
     * and a page left without a picture.
     */
    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
}
