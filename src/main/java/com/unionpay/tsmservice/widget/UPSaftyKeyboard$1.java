/*
 * Routes Handler messages to the keyboard's listeners: code 0 fires the show listener, 1 fires the
 * hide listener then a keyboard step, and 2 records and reports the editor index from arg1.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

final class UPSaftyKeyboard$1 implements Handler.Callback {
   final UPSaftyKeyboard keyboard;

   UPSaftyKeyboard$1(UPSaftyKeyboard keyboard) {
      this.keyboard = keyboard;
   }

   public final boolean handleMessage(Message message) {
      switch(message.what) {
      case 0:
         if(this.keyboard.onShowListener != null) {
            this.keyboard.onShowListener.onShow();
         }

         return true;
      case 1:
         if(this.keyboard.onHideListener != null) {
            this.keyboard.onHideListener.onHide();
         }

         // Runs even when no hide listener is set.
         UPSaftyKeyboard.access$12800(this.keyboard);
         return true;
      case 2:
         if(this.keyboard.onEditorChangeListener != null) {
            // currentEditor changes only when an editor-change listener is registered; otherwise
            // arg1 is ignored.
            this.keyboard.currentEditor = message.arg1;
            this.keyboard.onEditorChangeListener.onEditorChanged(this.keyboard.currentEditor);
         }

         return true;
      default:
         // Returning false lets the Handler fall back to its own handleMessage for unknown codes.
         return false;
      }
   }
}
