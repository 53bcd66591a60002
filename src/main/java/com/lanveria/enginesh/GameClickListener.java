/*
 * Holds a Game and answers dialog button clicks with an empty handler, so a click runs no game
 * code.
 */
package com.lanveria.enginesh;

import android.content.DialogInterface;

class GameClickListener implements DialogInterface.OnClickListener {
  final Game game;

  GameClickListener(Game game) {
    this.game = game;
  }


  @Override
  public void onClick(DialogInterface dialog, final int option) {
  }
}
