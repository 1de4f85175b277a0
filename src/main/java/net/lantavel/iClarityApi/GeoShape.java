package net.lantavel.iClarityApi;

import android.sdk.iclarity.co.uk.sdk.api.models.GeoPoint;

import java.util.List;

/**
 * A region the map can be narrowed to; regions nest through their parent's id.
 */
public class GeoShape {

    private final android.sdk.iclarity.co.uk.sdk.api.models.GeoShape mShape;

    /**
     * The getters read the wrapped SDK shape on every call.
     */
    public GeoShape(android.sdk.iclarity.co.uk.sdk.api.models.GeoShape shape) {
        mShape = shape;
    }

    /**
     * Child regions refer to this id through getParentId, which is how the nesting is built.
     */
    public long getId() {
        return mShape.getId();
    }

    public String getName() {
        return mShape.getName();
    }

    /** The enclosing region's id, or null for a top-level region. */
    public Long getParentId() {
        return mShape.getParentId();
    }

    /** The corners of the region's outline, in order. */
    public List<GeoPoint> getPoints() {
        return mShape.getPoints();
    }
}
