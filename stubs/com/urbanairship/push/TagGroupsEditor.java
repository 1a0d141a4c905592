package com.urbanairship.push;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Urban Airship tag-group editor, written for this project from the calls the
 * app makes. Collects tags and hands them to the push manager on apply().
 */
public class TagGroupsEditor {
    private final PushManager pushManager;
    private final Map<String, Set<String>> added = new HashMap<>();

    TagGroupsEditor(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public TagGroupsEditor addTag(String group, String tag) {
        Set<String> tags = added.get(group);
        if (tags == null) {
            tags = new HashSet<>();
            added.put(group, tags);
        }
        tags.add(tag);
        return this;
    }

    public void apply() {
        pushManager.addTags(added);
    }
}
