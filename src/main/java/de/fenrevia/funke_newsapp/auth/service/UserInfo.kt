/*
 * Profile record returned by AuthService.fetchUserInfo; every field is declared non-null.
 */
package de.fenrevia.funke_newsapp.auth.service

data class UserInfo(
    val sub: String,
    val email_verified: Boolean,
    val name: String,
    val evolverid: String,
    val preferred_username: String,
    val given_name: String,
    val family_name: String,
    val email: String
)
