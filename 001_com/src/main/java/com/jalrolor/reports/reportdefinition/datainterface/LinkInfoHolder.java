/*
 * Stands in for an ILink by keeping only names and settings: the table alias and field name at
 * each end, plus the operator, join type and enforced type copied from a live link. The field
 * getters look the fields up again in the DataInterface on every call, and toLink() builds a fresh
 * Link in a given session from those lookups. involvesTable and getSession always throw.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.JoinType;
import com.jalrolor.reports.queryengine.Link;
import com.jalrolor.reports.queryengine.LinkOperator;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.TableJoinEnforcedType;

public class LinkInfoHolder implements ILink {
	String fromFieldName;

	String fromTableName;

	String toFieldName;

	String toTableName;

	LinkOperator linkOperator;

	JoinType joinType;

	TableJoinEnforcedType enforcedType;

	/**
	 * Used only to resolve the stored alias and field names back into fields.
	 */
	DataInterface dataInterface;

	/**
	 * Any exception while reading the link, including one from a null link or null field, becomes
	 * an IllegalArgumentException without the cause.
	 */
	public LinkInfoHolder(ILink link, DataInterface di) {
		try {
			fromFieldName = link.getLeftField().getName();
			fromTableName = link.getLeftField().getTable().getAlias();
			toFieldName = link.getRightField().getName();
			toTableName = link.getRightField().getTable().getAlias();
			linkOperator = link.getOperator();
			joinType = link.getJoinType();
			enforcedType = link.getEnforcedType();
			dataInterface = di;
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("LinkInfoHolder:");
		builder.append("<fromFieldName=" + fromFieldName + ">");

		builder.append("<fromTableName=" + fromTableName + ">");

		builder.append("<toFieldName=" + toFieldName + ">");

		builder.append("<toTableName=" + toTableName + ">");

		builder.append("<linkOperator=" + linkOperator.getCode() + ">");

		builder.append("<joinType=" + joinType.getValue() + ">");

		builder.append("<enforcedType=" + enforcedType.getCode() + ">");

		// The DataInterface appears only as its hash code in hex.
		builder.append("<dataInterface=" + Integer.toHexString(dataInterface.hashCode()) + ">");

		return builder.toString();
	}

	@Override
	public IDatabaseField getLeftField() throws QueryEngineException {
		try {
			// Resolved on every call, so the result reflects the DataInterface's current tables.
			// The stored table name is an alias; findDatabaseField takes the table alias first.
			return dataInterface.findDatabaseField(fromTableName, fromFieldName);
		} catch (CrystalException e) {
			throw new QueryEngineException(e);
		}
	}

	@Override
	public void setLeftField(IDatabaseField field) throws QueryEngineException {
		fromFieldName = field.getName();
		fromTableName = field.getTable().getAlias();
	}

	@Override
	public IDatabaseField getRightField() throws QueryEngineException {
		try {
			// Resolved the same way as the left field, using the alias first and then the field
			// name.
			return dataInterface.findDatabaseField(toTableName, toFieldName);
		} catch (CrystalException e) {
			throw new QueryEngineException(e);
		}
	}

	@Override
	public void setRightField(IDatabaseField field) throws QueryEngineException {
		toFieldName = field.getName();
		toTableName = field.getTable().getAlias();
	}

	@Override
	public LinkOperator getOperator() throws QueryEngineException {
		return linkOperator;
	}

	@Override
	public void setOperator(LinkOperator operator) throws QueryEngineException {
		linkOperator = operator;
	}

	@Override
	public JoinType getJoinType() throws QueryEngineException {
		return joinType;
	}

	@Override
	public void setJoinType(JoinType type) throws QueryEngineException {
		joinType = type;
	}

	@Override
	public boolean involvesTable(ITable table) throws QueryEngineException {
		// Always throws, whatever table is passed.
		throw new IllegalArgumentException();
	}

	@Override
	public TableJoinEnforcedType getEnforcedType() throws QueryEngineException {
		return enforcedType;
	}

	@Override
	public void setEnforcedType(TableJoinEnforcedType type) throws QueryEngineException {
		enforcedType = type;
	}

	@Override
	public ISession getSession() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds a new Link from fields resolved at this moment; if any lookup or setter throws, the
	 * exception is dropped and null is returned.
	 */
	public Link toLink(Session session) {
		try {
			Link link = new Link(session);

			link.setLeftField(getLeftField());
			link.setRightField(getRightField());
			link.setOperator(getOperator());
			link.setJoinType(getJoinType());
			link.setEnforcedType(getEnforcedType());
			return link;
		} catch (Exception e) {
		}
		return null;
	}
}
