package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: a location message (the app sends none).
 */
public class EMLocationMessageBody extends EMMessageBody {
}
