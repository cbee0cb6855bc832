// Stand-in for the chat SDK (in-process, no server): the body of a message; toString gives readable text.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
