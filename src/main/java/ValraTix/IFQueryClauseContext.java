/*
 * Contract for a clause that collects ColumnContext entries and returns them by index.
 */
package ValraTix;

public interface IFQueryClauseContext
{
	public void addColumnContext(ColumnContext cCtx);
	public ColumnContext getColumnContext(int idx);
}
