/*
 * Round-trips a ChatMemberHelper through an Android Parcel under Robolectric and checks each field
 * comes back: the id set after construction, the name, number and avatar from the constructor, and
 * a username that stays null. writeParcelable records the class, so readParcelable can rebuild it
 * with the given class loader.
 */
package com.draronia.zipt.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.draronia.zipt.models.chat.value.ChatMemberAdditionalInfo;
import com.draronia.zipt.models.chat.value.ChatMemberHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMemberParcelTest {
    @Test
    public void chatMemberSurvivesParcel() {
        ChatMemberHelper member = new ChatMemberHelper("Ann", "+4912345", new ChatMemberAdditionalInfo("a.png"));
        member._id = "id1";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(member, 0);
        // Rewinds to the start. Without this, the read would begin after the written data.
        parcel.setDataPosition(0);
        ChatMemberHelper back = parcel.readParcelable(ChatMemberHelper.class.getClassLoader());
        assertEquals("id1", back._id);
        assertEquals("Ann", back.displayName);
        assertEquals("+4912345", back.telNumber);
        assertNull(back.username);
        assertEquals("a.png", back.additionalInfo.avatar);
        parcel.recycle();
    }
}
