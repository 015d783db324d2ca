package ValraTix;

import MelriRia.CipherContext;
import MelriRia.CryptoContext;
import MelriRia.PolicyInfo;

import org.eclipse.datatools.modelbase.sql.query.PredicateBasic;
import org.eclipse.datatools.modelbase.sql.query.QueryValueExpression;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionColumn;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionFunction;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionNested;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionSimple;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionVariable;

/**
 * 
 * @description
 * SecureDB 내부에서 쿼리를 분석한 후 필요한 정보를 저장하기 위한 데이터 단위  
 * 테이블의 구성 컬럼중 한 개의 열이라고 보면된다 
 */

public class ColumnContext
{	
	// table column 의 암호화/복호화 여부 
	private CryptoMode cryptoMode = null;
	// 해당 컬럼과 매팽된 CipherContext
	private CipherContext cipherContext = null;
	// 해당 컬럼과 매팽된 CryptoContext
	private CryptoContext cryptoContext = null;
	
	// DML 문에서 column 이 사용된 형태 
	private ColumnMode columnMode = null;
	
	// 해당 컬럼과 매팽된 정책 
	private PolicyInfo policyInfo = null;
	
	// column 명 
	private String columnName = "";
	// column 이 속한 table 명 
	private String tableName ="";
	
	/**
	 * Only one of these five is set by each setter; the others stay null.
	 */
	private ValueExpressionColumn _vec = null;
	private ValueExpressionSimple _ves = null;
	private ValueExpressionFunction _vef = null;
	private ValueExpressionNested _ven = null;
	private ValueExpressionVariable _vev = null;
	
	// column 이 있는 value list 의 index
	private int valueIndex = 0;
	// column 이 어떤 크기의 value list 에서 몇 번째 index 에 있는지 
	private int valueLength = 0;
	
	private String _sId = ""; //DB Name
	private String _DbUser = "";  //DB User Name
	private PredicateBasic _pb = null;
	
	/**
	 * Filled in by callers; this class only stores it.
	 */
	private int preparedIndex = 0;
	
	private ProcIndexType piType = null;
	
	private int piNum = 0;
	
	/* Column 에 대한 Length() function 여부를 확인하기 위한 변수 */
	private boolean isLengthFunc;
	/* Length() function 의 array index */
	private int lengthFuncIndex;
	/* Length() function 의 return float array length */
	private int lengthFuncLength;

	// TODO : Sub column 으로 암호화 해야 할 경우가 있는지 확인 필요 
	protected boolean bSubCrypto = false;
	
	/* Select column alias name */
	private String aliasName = "";
	private boolean isAlias = false;
	
	private String col_value = null;

	/**
	 * Names start as empty strings, so getters return "" rather than null until set.
	 */
	public ColumnContext()
	{
		
	}
	
	public void setDatabaseName(String sId)
	{
		_sId = sId;
	}
	
	public String getDatabaseName()
	{
		return _sId;
	}
	
	public void setDatabaseUser(String user)
	{
		_DbUser = user;
	}
	
	public String getDatabaseUser()
	{
		return _DbUser;
	}
	
	public void setProcIndexNum(int num)
	{
		piNum = num;
	}
	
	public int getProcIndexNum()
	{
		return piNum;
	}
	
	/**
	 * Matching ignores case; any other text, such as "IN OUT", leaves piType unchanged, which is
	 * null on a new object. A null type throws NullPointerException.
	 */
	public void setProIndexType(String type)
	{
		if(type.equalsIgnoreCase("IN"))
			piType = ProcIndexType.IN;
		else if(type.equalsIgnoreCase("OUT"))
			piType = ProcIndexType.OUT;
		else if(type.equalsIgnoreCase("INOUT"))
			piType = ProcIndexType.INOUT;
	}
	
	public ProcIndexType getProcIndexType()
	{
		return piType;
	}
	
	public void setPreparedIndex(int preparedIndex)
	{
		this.preparedIndex = preparedIndex;
	}
	
	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}
	
	public int getPreparedIndex()
	{
		return preparedIndex;
	}
	
	public void setCryptoContext(CryptoContext ctx)
	{
		this.cryptoContext = ctx;
	}
	
	public CryptoContext getCryptoContext()
	{
		return cryptoContext;
	}
	
	// 해당 column 의 암호화/복호화 여부에 대한 정보를 set 함 
	public void setCryptoMode(CryptoMode mode)
	{
		this.cryptoMode = mode;
	}
	
	// 해당 column 의 암호화/복호화 여부 CryptoMode 상태를 반환 
	public CryptoMode getCryptoMode()
	{
		return this.cryptoMode;
	}
	
	// 해당 column 의 암호화/복호 콘텍스트인 cipherContext 를 set 함 
	public void setCipherContext(CipherContext ctx)
	{
		this.cipherContext = ctx;
	}
	
	// 해당 column cipherContext를 반환 
	public CipherContext getCipherContext()
	{
		return this.cipherContext;
	}
	
	public void setPolicyInfo(PolicyInfo policyInfo)
	{
		this.policyInfo = policyInfo;
	}
	
	public PolicyInfo getPolicyInfo()
	{
		return policyInfo;
	}
	
	/**
	 * Overwrites columnName and keeps the earlier tableName when the column has no table
	 * expression, so the table name can carry over from a previous set.
	 */
	public void setValueExpressionColumn(ValueExpressionColumn vec)
	{
		_vec = vec;
		columnName = vec.getName();
		if(vec.getTableExpr() != null)
			tableName = vec.getTableExpr().getName();
	}
	
	/**
	 * tableName becomes the marker "FUNCTION" rather than a real table, so table-name lookups on
	 * this context will not match a table.
	 */
	public void setValueExpressionFunction(ValueExpressionFunction vef)
	{
		System.out.println("[setValueExpressionFunction] ColumnContext.setVEF");
		_vef = vef;
		columnName = vef.getName();
		tableName = "FUNCTION";
	}
	
	/**
	 * tableName becomes the marker "VARIABLE".
	 */
	public void setValueExpressionVariable(ValueExpressionVariable vev)
	{
		_vev = vev;
		columnName = vev.getName();
		tableName = "VARIABLE";
	}
	
	/**
	 * Uses fixed marker names for both column and table, since a nested expression has no single
	 * column name.
	 */
	public void setValueExpressionNested(ValueExpressionNested ven)
	{
		_ven = ven;
		columnName = "CASE_CLUCOL";
		tableName = "CASE_CLU";
	}
	
	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public boolean isAlias() {
		return isAlias;
	}

	public void setIsAlias(boolean isAlias) {
		this.isAlias = isAlias;
	}

	// column 명 반환 
	public String getColumnName()
	{
		return this.columnName;
	}
	
	// column 이 속한 table 명 반환 
	public String getTableName()
	{
		return this.tableName;
	}
	
	public ValueExpressionColumn getValueExpressionColumn()
	{
		return _vec;
	}
	
	// column 이 있는 value list 의 index set 
	public void setValueIndex(int valueIndex)
	{
		this.valueIndex = valueIndex;
	}
	
	// column 이 있는 value list 의 index 반환 
	public int getValueIndex()
	{
		return this.valueIndex;
	}
	
	// column 이 어떤 크기의 value list 에서 몇 개 index 에 있는지에 대한 수 set
	public void setValueLength(int valuelength)
	{
		this.valueLength = valuelength;
	}
	
	// column 이 어떤 크기의 value list 에서 몇 개 index 에 있는지에 대한 수 반환 
	public int getValueLength()
	{
		return this.valueLength;
	}
	
	// column 이 where 절에서 PredicateBasic 에 종속된 column 이라면
	// PridicateBasic 역시 해당 column 의 콘텍스트가 되기 때문에 pb 를 set 함 	
	public void setPredicateBasic(PredicateBasic pb)
	{
		this._pb = pb;
		QueryValueExpression qve = pb.getRightValueExpr();
		if(qve instanceof ValueExpressionSimple)
		{
			this._ves = (ValueExpressionSimple)pb.getRightValueExpr();
		}
		else if(qve instanceof ValueExpressionVariable)
		{
			this.columnMode = ColumnMode.PREPAREDINDEX;
		}
	}
	
	// column 이 function 에서부터 파생된 column 이라면 해당 function 콘텍스트 반환 
	public ValueExpressionFunction getValueExpressionFunction()
	{
		return _vef;
	}
	
	//column 이 where 절에서 어떤 역할을 하고 있는가(column 자체, 함수의 일부, 조건절의 서브 명령문 등) set
	public void setColumnMode(ColumnMode mode)
	{
		this.columnMode = mode;
	}
	
	//column 이 where 절에서 어떤 역할을 하고 있는가(column 자체, 함수의 일부, 조건절의 서브 명령문 등) 반환
	public ColumnMode getColumnMode()
	{
		return this.columnMode;
	}
	
	// column 이 where 절에서 PredicationBasic 에 종속된 column 이라면 
	// PredicateBasic 콘텍스트를 반환 
	public PredicateBasic getPredicateBasic()
	{
		return this._pb;
	}
	
	//column 이 select 문의 targetList 에서 파생된 column 이라면 해당 타겟 콘텍스트를 set
	public void setValueExpressionSimple(ValueExpressionSimple vs)
	{
		this._ves = vs;
	}
	/*관계 연산자 */
	public ValueExpressionSimple getValueExpressionSimple()
	{
		return this._ves;
	}

	/*함수에 대한 값들*/
	public boolean getIsLengthFunction() {
		return isLengthFunc;
	}

	public void setIsLengthFunction(boolean isLengthFunc) {
		this.isLengthFunc = isLengthFunc;
	}
	/*함수의 array index*/
	public void setLengthFuncIndex(int lengthFuncIndex) {
		this.lengthFuncIndex = lengthFuncIndex;
	}

	public int getLengthFuncIndex() {
		return lengthFuncIndex;
	}
	/*함수의 return float array length */
	public final int getLengthFunc_Length() {
		return lengthFuncLength;
	}

	/*
	 *	해당 column 의 대한 정보 반환 
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("  DB Name : " +_sId);
		sb.append(", DB User : " +_DbUser);
		sb.append(", Table : "+ tableName );
		sb.append(", column : " + columnName);
		sb.append(", SubCrypto :" + this.bSubCrypto);
		sb.append(", length Function : " + this.isLengthFunc);
		sb.append("\n");
		
		sb.append("\n");
		
		return sb.toString();
	}

	public void setValueString(String col_value)
	{
		this.col_value = col_value;
	}
	
	public String getValueString()
	{
		return this.col_value;
	}
}
