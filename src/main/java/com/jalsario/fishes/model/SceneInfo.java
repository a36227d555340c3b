/*
 * Holds the attributes of one scene, all set once by the constructor and only read afterwards,
 * since there are no setters. Equality and hashing look at the name alone, so two instances with
 * the same name but a different product, label or flags are equal and take one slot as a hash set
 * entry or map key.
 */
package com.jalsario.fishes.model;

import java.util.ArrayList;

public class SceneInfo {
    private String name;
    private int label;
    private String productId;
    private int imageUrl;
    private ArrayList<Integer> previewLayers;
    private boolean downloadable;
    private boolean unlockable;
    private boolean isNew;

    /**
     * Stores the previewLayers list reference as passed, so later changes made by the caller show
     * through getPreviewLayers.
     */
    public SceneInfo(String name, String productId, boolean downloadable, boolean unlockable, int label, int imageUrl,
                     ArrayList<Integer> previewLayers, boolean isNew) {
        this.name = name;
        this.productId = productId;
        this.unlockable = unlockable;
        this.label = label;
        this.imageUrl = imageUrl;
        this.previewLayers = previewLayers;
        this.downloadable = downloadable;
        this.isNew = isNew;
    }

    public String getName() {
        return name;
    }

    public int getLabel() {
        return label;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Integer> getPreviewLayers() {
        return previewLayers;
    }

    /**
     * Hashes only the name to stay consistent with equals; a null name gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SceneInfo other = (SceneInfo) obj;
        // Two null names count as equal.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isUnlockable() {
        return unlockable;
    }
}
