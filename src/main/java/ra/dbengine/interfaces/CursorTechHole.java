package ra.dbengine.interfaces;

import android.database.Cursor;

import java.util.UUID;

/**
 * The engine's side of a cursor proxy: the real cursor behind it can be swapped in place.
 */
public interface CursorTechHole extends ChangeListener {
	Cursor getCursor();

	UUID getUUID();

	void replaceCursorWith(Cursor c);

	void notifyDataChanged();

	ChangeListener getChangeListener();
}
