package com.dalleria.quariren.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/** KSHsmNet writes nothing to its parcel: the creator hands back the one client of the process. */
public final class HsmNetCreator implements Parcelable.Creator<KSHsmNet> {

    @Override
    public KSHsmNet createFromParcel(Parcel source) {
        return KSHsmNet.instance;
    }

    @Override
    public KSHsmNet[] newArray(int size) {
        return new KSHsmNet[size];
    }
}
