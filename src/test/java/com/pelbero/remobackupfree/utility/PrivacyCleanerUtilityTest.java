package com.pelbero.remobackupfree.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCleanerUtilityTest {

    /**
     * There is no assertion: the test passes when clearMessage returns without throwing.
     */
    @Test
    public void clearMessageWithNoSmsProviderReturns() {
        // The host here has no SMS provider, so the query gives no cursor.
        new PrivacyCleanerUtility(RuntimeEnvironment.getApplication()).clearMessage();
    }
}
