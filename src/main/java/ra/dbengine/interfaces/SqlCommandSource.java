package ra.dbengine.interfaces;

/**
 * SQL for the engine, with the tags (table names) whose listeners its execution concerns.
 */
public interface SqlCommandSource {
	String getSqlCommand();

	/** Several statements run as one batch by executeBlock. */
	String getSqlCommandBlock();

	String[] getNotificationTags();
}
