// Stand-in for the chat SDK (in-process, no server): the body of an image, voice or video message;
// toString gives its label, such as "[图片]".
package com.hyphenate.chat;

class EMFileMessageBody extends EMMessageBody {
    private final String label;

    EMFileMessageBody(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
