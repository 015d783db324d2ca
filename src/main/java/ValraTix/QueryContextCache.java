package ValraTix;

import PelnoVik.BadQueryException;
import PelnoVik.ParserException;

import java.util.HashMap;
import java.util.Vector;

/**
 * One process-wide store of parsed contexts, keyed by the query string, with a separate map for
 * each DML kind.
 */
public class QueryContextCache
{
	// 현재 수행중인 쿼리(이펙트 쿼리)가 암호화 해야 할 쿼리 리스트에 없음을 판별함 
	protected Vector nonCryptoList = null;
	// 절대 수행 할 수 없는 쿼리 리스트 
	// TODO : badQueryList 에 갖는 쿼리는 평문에서도 수행할 수 없음(일반적으로 안쓰는 형태나 오타 쿼리) 
	protected Vector QueryBlackList = null;
	// 각각의 해당 쿼리 state 가 갖는 context list 
	// TODO : 향후 프로시져 나 트리거도 리스트 추가하면 됨     
	protected HashMap InsertCryptoList = null;
	protected HashMap SelectCryptoList = null;
	protected HashMap UpdateCryptoList = null;
	protected HashMap DeleteCryptoList = null;
	protected HashMap ProcedureCryptoList = null;
	protected HashMap FunctionCryptoList = null;
	// 싱글톤 패턴을 위해 선언함 
	private static QueryContextCache instance = null;
	// TODO : 현재 수행중인 쿼리 
	private String query = "";
	// TODO : 현재 수행중인 쿼리 key 
	private String keyQuery = "";
	// 콘텍스트 캐시 생성자 
	protected QueryContextCache()
	{
		nonCryptoList = new Vector();
		QueryBlackList = new Vector();
		InsertCryptoList = new HashMap();
		SelectCryptoList = new HashMap();
		UpdateCryptoList = new HashMap();
		DeleteCryptoList = new HashMap();
		ProcedureCryptoList = new HashMap();
		FunctionCryptoList = new HashMap();
	}
	
	/*
	 * 싱글톤 패턴을 위해 생성한 메소드
	 * QueryContext 캐쉬 인스턴스 반환 
	 */
	public static synchronized QueryContextCache getInstance()
	{
		if(instance == null)
		{
			instance = new QueryContextCache();
		}
		return instance;		
	}	
	
	/*
	 * Query String key set
	 */
	public void setContextKey(String query)
	{
		keyQuery = query;	
	}
	
	/*
	 * 현재 수행중인 쿼리가 Non-Cyptolist 에 있는지 판별 
	 */
	public boolean CheckedNonCryptoList(String keyQuery)
	{
		boolean bCheck = false;
		
			// Vector.contains uses equals, so the query text must match exactly, including case
			// and spacing.
			if(nonCryptoList.contains(keyQuery)) 
			{
				bCheck = true;
			}
			
		return bCheck;
	}
	
	/*
	 * 현재 수행중인 쿼리의 각 SELECT Cryptolist 에 있는지 판별 
	 */
	private boolean CheckedSelectCryptoList(String keyQuery)
	{
		boolean bCheck = false;

		if(SelectCryptoList.containsKey(keyQuery)) 
		{
			bCheck = true;
		}
	
		return bCheck;
	}
	
	/*
	 * 현재 수행중인 쿼리의 각 INSERT Cryptolist 에 있는지 판별
	 */
	private boolean CheckedInsertCryptoList(String keyQuery)
	{
		boolean bCheck = false;
		
		if(InsertCryptoList.containsKey(keyQuery))
		{
			bCheck = true;
		}
		
		return bCheck;
	}
	
	/*
	 * 현재 수행중인 쿼리의 UPDATE Cryptolist 에 있는지 판별
	 */
	private boolean CheckedUpdateCryptoList(String keyQuery)
	{
		boolean bCheck = false;
		
		if(UpdateCryptoList.containsKey(keyQuery))
		{
			bCheck = true;
		}
		
		return bCheck;
	}
	
	/*
	 * 현재 수행중인 쿼리의 각 DELETE QueryList 에 있는지 판별
	 */
	private boolean CheckedDeleteCryptoList(String keyQuery)
	{
		boolean bCheck = false;
		
		if(DeleteCryptoList.containsKey(keyQuery))
		{
			bCheck = true;
		}
		
		return bCheck;
	}
	
	/*
	 * 현재 수행중인 쿼리의 각 Procedure List 에 있는지 판별
	 */
	private boolean CheckedProcedureCryptoList(String keyQuery)
	{
		boolean bCheck = false;
		
		if(ProcedureCryptoList.containsKey(keyQuery))
		{
			bCheck = true;
		}
		
		return bCheck;
	}
	
	/*
	 * 현재 수행중인 쿼리가 Query Black List 에 있는지 판별
	 * TODO : query는 black list 에 등록된 쿼리는 평문에서도 수행될 수 없는 형태의 쿼리임
	 */
	public boolean CheckedQueryBlackList(String key) throws BadQueryException
	{
		boolean bCheck = false;
		if(QueryBlackList.contains(key))
		{
			bCheck = true;
		}	
		
		return bCheck;
	}

	public synchronized boolean CheckedList(String key, DMLState state)
	{
		boolean bCheck = false;
		if(DMLState.SELECT == state)
		{
			bCheck = this.CheckedSelectCryptoList(key);
		}
		else if(DMLState.INSERT == state)
		{
			bCheck = this.CheckedInsertCryptoList(key);
		}
		else if(DMLState.UPDATE == state)
		{
			bCheck = this.CheckedUpdateCryptoList(key);
		}
		else if(DMLState.DELETE == state)
		{
			bCheck = this.CheckedDeleteCryptoList(key);
		}
		else if(DMLState.PROCEDURE == state)
		{
			bCheck = this.CheckedProcedureCryptoList(key);
		}
		// The returned time is thrown away and has no effect.
		System.currentTimeMillis();
		
		return bCheck;
	}
	
	/*
	 * 현재 수행 중인 쿼리의 QueryContext를 반환한다.
	 */
	private synchronized IFQueryContext getIFQueryContext(String key, HashMap list) throws ParserException
	{

		IFQueryContext ctx = null;
		// key : query
		ctx = ((IFQueryContext)list.get(key));
		// A missing key or a null stored value both end in ParserException instead of returning
		// null.
		if(ctx != null) 
		{	
			if(key != null)
			{
				return ctx;
			}
		}

		throw new ParserException("Do not Exist QueryContext");
	}
	
	/*
	 * 현재 수행 중인 쿼리의 QueryContext를 list에 등록한다.
	 */
	private synchronized void putIFQueryContext(String query, IFQueryContext ctx, HashMap list) throws ParserException
	{
		if(query != null && ctx != null)
		{
			// Putting the same query again replaces the earlier context.
			list.put(query, ctx);
			return;
		}
		
		throw new ParserException("Do not Exist QueryContext");
	}
	
	/**
	 * For PROCEDURE and for null state this returns null without throwing; procedures are read
	 * through getProcedureContext.
	 */
	public IFQueryContext getIFQueryContext(String key, DMLState state) throws ParserException
	{
		IFQueryContext ctx = null;
		
		if(DMLState.SELECT == state)
		{
			ctx = this.getIFQueryContext(key, this.SelectCryptoList);
		}
		else if(DMLState.INSERT == state)
		{
			ctx = this.getIFQueryContext(key, this.InsertCryptoList);
		}
		else if(DMLState.UPDATE == state)
		{
			ctx = this.getIFQueryContext(key, this.UpdateCryptoList);
		}
		else if(DMLState.DELETE == state)
		{
			ctx = this.getIFQueryContext(key, this.DeleteCryptoList);
		}
		else if(DMLState.PROCEDURE == state)
		{
		}
		
		return ctx;
	}
	
	public IFQueryContext getSelectQueryContext(String key) throws ParserException
	{
		return this.getIFQueryContext(key, this.SelectCryptoList);
	}
	
	public IFQueryContext getInsertQueryContext(String key) throws ParserException
	{
		return this.getIFQueryContext(key, this.InsertCryptoList);
	}
	
	public IFQueryContext getUpdatetQueryContext(String key) throws ParserException
	{
		return this.getIFQueryContext(key, this.UpdateCryptoList);
	}
	
	public IFQueryContext getDeleteQueryContext(String key) throws ParserException
	{
		return this.getIFQueryContext(key, this.DeleteCryptoList);
	}
	
	public void putSelectQueryContext(String query, IFQueryContext ctx) throws ParserException
	{
		this.putIFQueryContext(query, ctx, this.SelectCryptoList);
	}
	
	public void putInsertQueryContext(String query, IFQueryContext ctx) throws ParserException
	{
		this.putIFQueryContext(query, ctx, this.InsertCryptoList);
	}
	
	public void putUpdateQueryContext(String query, IFQueryContext ctx) throws ParserException
	{
		this.putIFQueryContext(query, ctx, this.UpdateCryptoList);
	}
	
	public void putDeleteQueryContext(String query, IFQueryContext ctx) throws ParserException
	{
		this.putIFQueryContext(query, ctx, this.DeleteCryptoList);
	}
	
	
	/*
	 * Procedure 값을 ProcedureContext list에 등록한다.
	 */
	public synchronized void putProcedureCryptoList(String key, ProcedureContext ctx)
	{
		// Unlike the put methods above, this accepts null keys and values without throwing.
		ProcedureCryptoList.put(key, ctx);
	}
	
	/*
	 * Procedure 값을 ProcedureContext list에서 가져온다.
	 */
	public synchronized ProcedureContext getProcedureContext(String key) 
	{
		// Returns null when the key is absent.
		return (ProcedureContext)ProcedureCryptoList.get(key);
	}
	
	/*
	 * Function 값을 FunctionContext list에 등록한다.
	 */
	public synchronized void putFunctionCryptoList(String key, FunctionContext ctx)
	{
		FunctionCryptoList.put(key, ctx);
	}
	
	/*
	 * Function 값을 FunctionContext list에서 가져온다.
	 */
	public synchronized FunctionContext getFunctionContext(String key) 
	{
		return (FunctionContext)FunctionCryptoList.get(key);
	}
	
	/*
	 * Query 값을 QueryBlackList 에 등록한다
	 * TODO : 향후 해당 query는 DBM 서버에 넘기지 않도록 수정 해야 함 
	 */
	public void putQueryBlackList(String key)
	{
		// Vector allows duplicates, so registering the same query again adds a second copy.
		QueryBlackList.add(key);
	}

	/*
	 * Query 값을 Non-Crypto List 에 등록한다
	 */
	public void putNonCryptoContext(String nonQuery)
	{
		nonCryptoList.add(nonQuery);
	}
}
