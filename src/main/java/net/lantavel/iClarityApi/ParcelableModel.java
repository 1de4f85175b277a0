package net.lantavel.iClarityApi;

import android.os.Parcel;
import android.os.Parcelable;
import android.sdk.iclarity.co.uk.sdk.api.ApiFactory;

/**
 * Base of the wrappers that screens put in a Bundle or an Intent: the SDK model travels as the
 * same JSON the API sends.
 */
abstract class ParcelableModel<M> implements Parcelable {

    final M mModel;

    ParcelableModel(M model) {
        mModel = model;
    }

    /**
     * Reverses writeToParcel: it reads that one string and parses it into the given type.
     */
    static <M> M read(Parcel in, Class<M> type) {
        return ApiFactory.getGson().fromJson(in.readString(), type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model is written as one JSON string with the SDK's Gson, so the SDK classes need no
        // Parcelable code of their own.
        dest.writeString(ApiFactory.getGson().toJson(mModel));
    }
}
