package com.dorronor.waimai.model;

/** What to share: link, title, description and a logo URL or, without one, an image resource. */
public class ShareItem {
    private String url, logo, title, description;
    private int reImageRocs;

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
}
