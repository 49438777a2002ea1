/*
 * Opens the password generator from the generator icon of a card row in AddCardActivity and checks
 * what the dialog hands back. OK returns RESULT_OK, with the row index as result_no and the shown
 * password as result_pwd, and AddCardActivity writes that password into the row's editor. Cancel
 * returns RESULT_CANCELED with no data. The same request intent starts three separate dialogs, so
 * each case begins from a newly created dialog.
 */
package com.tordaro.smartpassword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PasswordGeneratorDialogActivityTest {
    @Test
    public void okHandsThePasswordToTheCardRowAndCancelHandsNothing() throws Exception {
        AppHost.startMain();
        AddCardActivity add = AppHost.start(new Intent(AppHost.app(), AddCardActivity.class)
                .putExtra("INTENT_TEMPLATE_CODE", "101").putExtra("INTENT_REFER", 1));
        // The row of item type "1002" in template "101"; indexOf gives -1 if the template has no
        // such row, and the array access below then throws.
        int row = Arrays.asList(add.itemTypes).indexOf("1002");
        add.itemGeneratorIcons[row].performClick();
        // Peeked rather than taken, so the request stays queued and its intent can start each of
        // the three dialogs.
        Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;

        PasswordGeneratorDialogActivity dialog = AppHost.start(request);
        dialog.findViewById(R.id.btnGenerate).performClick();
        String password = ((TextView) dialog.findViewById(R.id.textViewGeneratedPassword)).getText().toString();
        // Ten characters is the length the dialog starts with.
        assertEquals(10, password.length());
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowActivity shadow = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // result_no is the row index as a string, so row 3 comes back as "3".
        assertEquals("" + row, shadow.getResultIntent().getStringExtra("result_no"));
        assertEquals(password, shadow.getResultIntent().getStringExtra("result_pwd"));
        // receiveResult calls AddCardActivity's onActivityResult with the dialog's code and data;
        // valueEditors is static, so it is read from the class.
        shadowOf(add).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(password, AddCardActivity.valueEditors[row].getText().toString());

        PasswordGeneratorDialogActivity cancelled = AppHost.start(request);
        cancelled.findViewById(R.id.btnGenerate).performClick();
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());

        // A length change after generating clears the shown password; OK then hands none back.
        PasswordGeneratorDialogActivity changed = AppHost.start(request);
        changed.findViewById(R.id.btnGenerate).performClick();
        changed.findViewById(R.id.buttonRunTimeUp).performClick();
        assertEquals("", ((TextView) changed.findViewById(R.id.textViewGeneratedPassword)).getText().toString());
        changed.findViewById(R.id.btnOk).performClick();
        // OK with no password shown sets no result intent.
        assertNull(shadowOf(changed).getResultIntent());
    }
}
