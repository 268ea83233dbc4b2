package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: a custom message (the app sends none).
 */
public class EMCustomMessageBody extends EMMessageBody {
}
