package ValraTix;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.datatools.modelbase.sql.query.QueryStatement;

/**
 * Keeps procedure columns and call parameters in two lists, each kept in insertion order.
 */
public class ProcedureContext implements IFQueryContext
{
	private Vector _columnCtxList = new Vector();
	private Vector _parameterList = new Vector();

	private String ProcedureName = null;
	private DMLState state = null;
	private boolean isCrypto = false;
	
	private ProcedureReturnType _prt = null;
	
	public ProcedureContext()
	{
		
	}
	
	/**
	 * get Procedure Input Parameter List Size
	*/
	public int getPrameterListSize()
	{
		return this._parameterList.size();
	}
	
	/**
	 * get Procedure column List Size
	*/
	public int getColumnContextListSize()
	{
		return this._columnCtxList.size();
	}
	
	/**
	 * set ProcedureReturnType
	*/
	public void setProcedureReturnType(ProcedureReturnType prt)
	{
		this._prt = prt;
	}
	
	/**
	 * get ProcedureReturnType
	*/
	public ProcedureReturnType getProccedureReturnType()
	{
		return this._prt;
	}

	/**
	 * add Procedure Input Parameter column
	*/
	public void addParameterContext(ColumnContext cCtx)
	{
		this._parameterList.add(cCtx);
	}
	
	/**
	 * get Procedure Input Parameter column
	*/
	public ColumnContext getParameterContext(int idx)
	{
		// Throws when idx is out of range; nothing checks it beforehand.
		return (ColumnContext)this._parameterList.get(idx);
	}
	
	/**
	 * add Procedure column
	*/
	public void addColumnContext(ColumnContext cCtx)
	{
		this._columnCtxList.add(cCtx);
	}
	
	/**
	 * get Procedure column
	*/
	public ColumnContext getColumnContext(int idx)
	{
		return (ColumnContext)this._columnCtxList.get(idx);
	}
	
	/**
	 * set Procedure Name
	*/
	public void setProcedureName(String procName)
	{
		this.ProcedureName = procName;
	}
	
	/**
	 * get Procedure Name
	*/
	public String getProcedureName()
	{
		return this.ProcedureName;
	}
	
	/**
	 * get Procedure execute DMLState 
	*/
	public DMLState getDMLState()
	{
		return this.state;
	}
	
	/**
	 * get Procedure CryptoContext set 여부 확인을 위함
	*/
	public boolean getIsCrypto()
	{
		return this.isCrypto;
	}
	
	/**
	 * Procedure시 QueryStatement를 가지고 있지 않기 때문에 null값을 반환한다 
	*/
	public QueryStatement getQueryStatement()
	{
		// Always null, so callers must check the DML state before using the statement.
		return null;
	}
	
	/**
	 * set Procedure execute DMLState 
	*/
	public void setDMLState(DMLState state)
	{
		this.state = state;
	}
	
	/**
	 * set Procedure CryptoContext set 여부 확인을 위함
	*/
	public void setIsCrypto(boolean isCrypto)
	{
		this.isCrypto = isCrypto;
	}

	/**
	 * Procedure시 QueryStatement를 가지고 있지 않으때문에 처리 안함 
	*/
	public void setQueryStatement(QueryStatement qs)
	{
		
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(" *Procedure Name : " + this.ProcedureName);
		sb.append(" *Procedure Return : " + this._prt);
		
		Iterator iter = _columnCtxList.iterator();
		sb.append("\n");
		sb.append(" *[Procedure column list]");
		sb.append("\n");
		while(iter.hasNext())
		{
			sb.append("  *" + iter.next().toString());
		}
		
		Iterator iter2 = _parameterList.iterator();
		sb.append("\n");
		sb.append(" *[Procedure parameter list]");
		sb.append("\n");
		while(iter2.hasNext())
		{
			sb.append("  *" + iter2.next().toString());
		}

		return sb.toString();
	}
}
