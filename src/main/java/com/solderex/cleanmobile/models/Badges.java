package com.solderex.cleanmobile.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Badges {

    @Expose
    private List<Badge> badges = new ArrayList<Badge>();

    public Badges() {
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
    }

}
