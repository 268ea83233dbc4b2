package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: what a message carries.
 */
public abstract class EMMessageBody {
}
