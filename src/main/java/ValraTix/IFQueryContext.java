/*
 * Contract for a per-query context: its parsed statement, DML kind and a crypto flag.
 */
package ValraTix;

import org.eclipse.datatools.modelbase.sql.query.QueryStatement;

public interface IFQueryContext
{
	public void setQueryStatement(QueryStatement qs);
	public QueryStatement getQueryStatement();
	public void setIsCrypto(boolean t);
	public boolean getIsCrypto();
	public void setDMLState(DMLState dmlState);
	public DMLState getDMLState();
}
