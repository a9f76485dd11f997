package com.dorronor.waimai.model;

/** What to share: link, title, description and a logo URL or, without one, an image resource. */
public class ShareItem {
    private String url, logo, title, description;
    private int reImageRocs;
    /** have_wx_app "1": WeChat shares the mini-program page wx_app_url of the mini program wx_app_id. */
    private String have_wx_app, wx_app_url, wx_app_id;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getREImageRocs() {
        return reImageRocs;
    }

    public void setREImageRocs(int reImageRocs) {
        this.reImageRocs = reImageRocs;
    }

    public String getHave_wx_app() {
        return have_wx_app;
    }

    public String getWx_app_url() {
        return wx_app_url;
    }

    public String getWx_app_id() {
        return wx_app_id;
    }
}
