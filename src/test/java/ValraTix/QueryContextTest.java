/*
 * Exercises ColumnContext and QueryContextCache with SQL model objects built from the Eclipse
 * datatools factory. It checks three things: the table and column names follow whichever
 * expression was set last, a predicate's right side picks the column mode, and cached contexts and
 * lists are found by the query text they were stored under.
 */
package ValraTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import PelnoVik.ParserException;

import org.eclipse.datatools.modelbase.sql.query.PredicateBasic;
import org.eclipse.datatools.modelbase.sql.query.SQLQueryModelFactory;
import org.eclipse.datatools.modelbase.sql.query.TableInDatabase;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionColumn;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionFunction;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionSimple;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionVariable;
import org.junit.Test;

public class QueryContextTest {

	/**
	 * The EMF factory builds every model object in these tests without parsing SQL.
	 */
	private static final SQLQueryModelFactory SQL = SQLQueryModelFactory.eINSTANCE;

	@Test
	public void columnContextNamesFollowTheExpression() {
		ColumnContext ctx = new ColumnContext();
		TableInDatabase table = SQL.createTableInDatabase();
		table.setName("TB_ENC");
		ValueExpressionColumn jumin = SQL.createValueExpressionColumn();
		jumin.setName("JUMIN");
		jumin.setTableExpr(table);
		ctx.setValueExpressionColumn(jumin);
		// A column with a table expression gives that table's name and the column's own name.
		assertEquals("TB_ENC/JUMIN", ctx.getTableName() + "/" + ctx.getColumnName());

		// a column without a table keeps the table set before
		ValueExpressionColumn name = SQL.createValueExpressionColumn();
		name.setName("NAME");
		ctx.setValueExpressionColumn(name);
		assertEquals("TB_ENC/NAME", ctx.getTableName() + "/" + ctx.getColumnName());

		ValueExpressionFunction upper = SQL.createValueExpressionFunction();
		upper.setName("UPPER");
		ctx.setValueExpressionFunction(upper);
		// A function replaces both names: the table becomes FUNCTION and the column becomes the
		// function's name.
		assertEquals("FUNCTION/UPPER", ctx.getTableName() + "/" + ctx.getColumnName());

		ValueExpressionVariable variable = SQL.createValueExpressionVariable();
		variable.setName("p1");
		ctx.setValueExpressionVariable(variable);
		// A variable likewise gives VARIABLE and its own name, here p1.
		assertEquals("VARIABLE/p1", ctx.getTableName() + "/" + ctx.getColumnName());

		ctx.setValueExpressionNested(SQL.createValueExpressionNested());
		// A nested expression gives the fixed pair CASE_CLU and CASE_CLUCOL, whatever was set
		// before.
		assertEquals("CASE_CLU/CASE_CLUCOL", ctx.getTableName() + "/" + ctx.getColumnName());
	}

	@Test
	public void predicateRightSideDecidesTheColumnMode() {
		ColumnContext bound = new ColumnContext();
		PredicateBasic byVariable = SQL.createPredicateBasic();
		byVariable.setRightValueExpr(SQL.createValueExpressionVariable());
		bound.setPredicateBasic(byVariable);
		// A bound variable on the right side marks the column PREPAREDINDEX.
		assertEquals(ColumnMode.PREPAREDINDEX, bound.getColumnMode());

		ColumnContext literal = new ColumnContext();
		PredicateBasic byValue = SQL.createPredicateBasic();
		ValueExpressionSimple value = SQL.createValueExpressionSimple();
		value.setValue("'9001011234568'");
		byValue.setRightValueExpr(value);
		literal.setPredicateBasic(byValue);
		assertSame(value, literal.getValueExpressionSimple());
		// A literal on the right is kept as the simple expression and leaves the mode null.
		assertNull(literal.getColumnMode());
	}

	@Test
	public void cacheKeepsContextsPerDmlStateAndItsLists() throws Exception {
		QueryContextCache cache = QueryContextCache.getInstance();
		ProcedureContext ctx = new ProcedureContext();
		cache.putSelectQueryContext("select jumin from tb_enc", ctx);
		// A context put as a SELECT is found only under DMLState.SELECT; asking under another
		// state throws ParserException instead of returning null.
		assertTrue(cache.CheckedList("select jumin from tb_enc", DMLState.SELECT));
		assertFalse(cache.CheckedList("select jumin from tb_enc", DMLState.INSERT));
		assertSame(ctx, cache.getIFQueryContext("select jumin from tb_enc", DMLState.SELECT));
		try {
			cache.getIFQueryContext("select jumin from tb_enc", DMLState.UPDATE);
			fail("found under another DML state");
		} catch (ParserException e) {
			// expected
		}
		cache.putProcedureCryptoList("PROC_ENC", ctx);
		// Procedure contexts are stored by name and matched under DMLState.PROCEDURE.
		assertTrue(cache.CheckedList("PROC_ENC", DMLState.PROCEDURE));
		assertSame(ctx, cache.getProcedureContext("PROC_ENC"));

		cache.putQueryBlackList("drop table tb_enc");
		assertTrue(cache.CheckedQueryBlackList("drop table tb_enc"));
		// Black-list and non-crypto lookups find text that was put, and report false for other
		// text.
		assertFalse(cache.CheckedQueryBlackList("select 1 from dual"));
		cache.putNonCryptoContext("select 1 from dual");
		assertTrue(cache.CheckedNonCryptoList("select 1 from dual"));
		assertFalse(cache.CheckedNonCryptoList("select jumin from tb_enc"));
	}
}
