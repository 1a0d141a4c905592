package com.ixdador.android.data.models.generated;

/**
 * A profile in a list of followed or suggested people; "followed" tells whether the user follows
 * it.
 */
public class ProfileFollow extends Profile {
}
