/*
 * Checks how a User is built from the API answer and how its days until the trial ends are
 * counted, using plain JUnit with no Android. End dates are derived from today, so the results are
 * the same on any day the test runs.
 */
package de.fenrevia.funke_newsapp.data.app.model.user

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.component.module.JsonModule
import de.fenrevia.funke_newsapp.data.api.model.user.ApiUser
import de.fenrevia.funke_newsapp.data.app.transformer.UserTransformer

import java.time.LocalDate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UserTest {

    @Test
    fun userAnswerBecomesTheSignedInUser() {
        val apiUser = Gson().fromJson(
            """{"userId":"u7","userFirstName":"Jana","userLastName":"Berg","isSubscribed":true,
                "testPeriodEndDate":"${LocalDate.now().plusDays(3)}"}""",
            ApiUser::class.java
        )

        // The transformer maps the parsed ApiUser, and an end date 3 days ahead gives 3.
        val user = UserTransformer.transform(JsonModule(), apiUser)

        assertEquals("u7", user.userId)
        assertEquals("Jana", user.userFirstName)
        assertTrue(user.isSubscribed)
        assertEquals(3, user.daysUntilTrialEnd)
    }

    @Test
    fun trialEndsOnTheEndDateAndWithoutOneCountsAsOver() {
        fun daysLeft(endDate: String) = User("u7", "Jana", "Berg", false, endDate, "").daysUntilTrialEnd

        // An end date of today gives 0 and one two days past gives -2. An empty end date, or one
        // not in ISO form, gives 0.
        assertEquals(0, daysLeft(LocalDate.now().toString()))
        assertEquals(-2, daysLeft(LocalDate.now().minusDays(2).toString()))
        assertEquals(0, daysLeft(""))
        assertEquals(0, daysLeft("31.12.2030"))
    }
}
