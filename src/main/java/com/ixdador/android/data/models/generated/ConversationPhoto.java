/*
 * Photo type for conversations and comments, inheriting everything from Photo.
 */
package com.ixdador.android.data.models.generated;

public class ConversationPhoto extends Photo {
}
