/*
 * Writes three Parcelable types to a Parcel and reads each back with its CREATOR. It checks every
 * field set and some left unset, so any drift between write order and read order shows up as a
 * wrong value or as unread bytes.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The request, result and view-state parcels are read back in the order they are written (job 10).
@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    /**
     * Writes, rewinds to position 0 and reads back, then asserts that the read used up exactly the
     * bytes written. A field written but not read, or read twice, leaves the position away from
     * dataSize.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        // The parcel goes back to the pool here and must not be touched afterwards.
        parcel.recycle();
        return read;
    }

    @Test
    public void parcelsAreReadBackInWriteOrder() {
        TranskeyParams params = new TranskeyParams();
        params.keypadType = 4;
        params.nameLabel = "PIN";
        params.inputMaxLength = 6;
        params.disableSpace = true;
        params.hint = "hint";
        params.completeBtnOption = 2;
        params.popupTitle = "title";
        TranskeyParams p = roundTrip(params, TranskeyParams.CREATOR);
        assertEquals(4, p.keypadType);
        assertEquals("PIN", p.nameLabel);
        assertEquals(6, p.inputMaxLength);
        // disableSymbol is never set, so false here shows the booleans around it did not shift
        // into its place.
        assertFalse(p.disableSymbol);
        assertTrue(p.disableSpace);
        assertEquals("hint", p.hint);
        assertEquals(2, p.completeBtnOption);
        assertEquals("title", p.popupTitle);

        TranskeyResultData result = new TranskeyResultData();
        result.cipherDataEx = "ab12";
        result.secureKey = new byte[] {1, 2, 3};
        result.dataLength = 3;
        result.errorMessage = "none";
        // A negative code checks that the sign survives the round trip.
        result.resultCode = -1;
        TranskeyResultData r = roundTrip(result, TranskeyResultData.CREATOR);
        assertEquals("ab12", r.cipherDataEx);
        assertArrayEquals(new byte[] {1, 2, 3}, r.secureKey);
        assertEquals(3, r.dataLength);
        assertEquals("none", r.errorMessage);
        assertEquals(-1, r.resultCode);

        TransKeyViewDataParcel data = new TransKeyViewDataParcel();
        data.keypadType = 9;
        data.titleText = "t";
        data.labels = new String[] {"a", "b"};
        data.rawData = new byte[] {9};
        data.flagI = true;
        data.valueN = 5;
        data.flagF2 = true;
        data.valueG2 = 8;
        data.flagK = true;
        data.extraText = "end";
        TransKeyViewDataParcel d = roundTrip(data, TransKeyViewDataParcel.CREATOR);
        assertEquals(9, d.keypadType);
        assertEquals("t", d.titleText);
        assertArrayEquals(new String[] {"a", "b"}, d.labels);
        assertArrayEquals(new byte[] {9}, d.rawData);
        assertTrue(d.flagI);
        // flagP and flagR stay unset, so their false values catch a shift among the flags written
        // between the ones that were set.
        assertFalse(d.flagP);
        assertEquals(5, d.valueN);
        assertTrue(d.flagF2);
        assertEquals(8, d.valueG2);
        assertTrue(d.flagK);
        assertFalse(d.flagR);
        assertEquals("end", d.extraText);
    }

}
