/*
 * Listens to a document's database and rowset controllers and to a communication channel, and
 * keeps the report definition in reportDef consistent with data changes. A table alias change
 * rewrites the data source names of field and blob field objects. Summary field remapping rewrites
 * or drops table join links and removes usages of unmapped fields. Removing a table or procedure
 * removes usages of its fields, and several other events are forwarded to the data definition
 * handler. registerDocument and registerChannel attach this listener, and the unregister methods
 * detach it.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.proxy.remoteagent.CommunicationChannel;
import com.jalrolor.proxy.remoteagent.CommunicationChannelEvent;
import com.jalrolor.proxy.remoteagent.ICommunicationChannelEventListener;
import com.jalrolor.sdk.occa.report.data.FieldLinks;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldLink;
import com.jalrolor.sdk.occa.report.data.IFieldMappingInfo;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IProcedure;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.data.TableJoins;
import com.jalrolor.sdk.occa.report.definition.Areas;
import com.jalrolor.sdk.occa.report.definition.IBlobFieldObject;
import com.jalrolor.sdk.occa.report.definition.IFieldObject;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class DocumentEventListener implements IDatabaseControllerEventListener, IRowsetControllerEventListener, ICommunicationChannelEventListener
{
	/**
	 * Null until assigned from outside; the handlers that act, apart from onCommunicationEvent,
	 * dereference it without a check, so it must be set before events arrive.
	 */
	ReportDefController reportDef;
	public DocumentEventListener() {
		this.reportDef = null;
	}
	/**
	 * Mirror of registerDocument: removes this listener from whichever of the two controllers can
	 * be obtained; a null document is ignored.
	 */
	void unregisterDocument(final IReportClientDocument __document) {
		if (__document != null) {
			DatabaseController dbCtrl = null;
			RowsetController rowCtrl = null;
			// A ReportClientDocument exposes its controllers through internal getters; any other
			// document goes through the public getters.
			if (__document instanceof ReportClientDocument) {
				dbCtrl = ((ReportClientDocument)__document).getDatabaseControllerInternal();
				rowCtrl = ((ReportClientDocument)__document).getRowsetControllerInternal();
			}
			else {
				// If a public getter throws, the exception is dropped and any controller still
				// null is skipped.
				try {
					dbCtrl = __document.getDatabaseController();
					rowCtrl = __document.getRowsetController();
				}
				catch (ReportSDKException ex) {}
			}
			if (dbCtrl != null) {
				dbCtrl.removeInternalListener(this);
			}
			if (rowCtrl != null) {
				rowCtrl.removeInternalListener(this);
			}
		}
	}
	void unregisterChannel(final CommunicationChannel __channel) {
		if (__channel != null) {
			__channel.removeListener(this);
		}
	}
	/**
	 * Tests, ignoring case, whether a data source name starts with "{" plus the alias plus ".".
	 * Example: "{Orders.Amount}" with alias "orders" lowercases to "{orders.amount}", finds the
	 * alias at index 1 and '.' at index 7, so it matches; "{OrdersX.Amount}" fails the '.' check.
	 * The name is expected to be non-empty.
	 */
	private boolean matchesTableAlias(final String name, final String tableAlias) {
		if (name.charAt(0) != '{') {
			return false;
		}
		final String m_name = name.toLowerCase();
		final String _tableAlias = tableAlias.toLowerCase();
		final int __index = m_name.indexOf(_tableAlias);
		if (__index != 1) {
			return false;
		}
		if (m_name.charAt(_tableAlias.length() + 1) != '.') {
			return false;
		}
		return true;
	}
	@Override
	public void onCommunicationEvent(final CommunicationChannelEvent e) {
		// Only a result carrying exactly this code marks the data definition as needing a refresh;
		// a missing reportDef, event or result is ignored.
		if (this.reportDef != null && e != null && e.getResultInfo() != null && e.getResultInfo().getResultCode() == -2147217382) {
			this.reportDef.getDataDefinitionHandler().setRefreshNeeded(true);
		}
	}
	@Override
	public void onAdded(final MappingEvent e) {
		this.reportDef.getDataDefinitionHandler().handleAdded(e);
	}
	@Override
	public void onAdding(final MappingEvent e) throws ReportSDKException {
	}
	@Override
	public void onAliasChanged(final MappingEvent e) {
		// Only GROUP events rewrite names: every field and blob field object in every section of
		// every area whose data source name starts with the alias from getTag gets that table part
		// replaced by getName.
		if (e.getTypeInternal() == MappingKind.GROUP) {
			final String tableAlias = e.getTag();
			final String _tableAlias = e.getName();
			final Areas areas = this.reportDef.getReportDefinition().getAreas();
			for (int aCnt = areas.size(), a = 0; a < aCnt; ++a) {
				final Sections _secs = areas.getArea(a).getSections();
				for (int sCnt = _secs.size(), s = 0; s < sCnt; ++s) {
					final ReportObjects _objs = _secs.getSection(s).getReportObjects();
					for (int oCnt = _objs.size(), o = 0; o < oCnt; ++o) {
						final IReportObject _o = _objs.getReportObject(o);
						if (_o instanceof IFieldObject) {
							final String _dsn = ((IFieldObject)_o).getDataSourceName();
							if (this.matchesTableAlias(_dsn, tableAlias)) {
								((IFieldObject)_o).setDataSourceName(this.replaceTableAlias(_dsn, _tableAlias));
							}
						}
						else if (_o instanceof IBlobFieldObject) {
							final String _dsn = ((IBlobFieldObject)_o).getDataSourceName();
							if (this.matchesTableAlias(_dsn, tableAlias)) {
								((IBlobFieldObject)_o).setDataSourceName(this.replaceTableAlias(_dsn, _tableAlias));
							}
						}
					}
				}
			}
		}
		// The data definition handler is told of every alias change, whatever its kind.
		this.reportDef.getDataDefinitionHandler().handleAliasChanged(e);
	}
	@Override
	public void onBrowseValuesChanged(final RowsetEvent e) {
	}
	@Override
	public void onCacheStatusChanged(final RowsetEvent e) {
		this.reportDef.getDataDefinitionHandler().handleCacheStatusChanged(e);
	}
	@Override
	public void onCacheStatusChanging(final RowsetEvent e) {
		this.reportDef.getDataDefinitionHandler().handleCacheStatusChanging(e);
	}
	@Override
	public void onChanged(final MappingEvent e) {
	}
	@Override
	public void onChanging(final MappingEvent e) throws ReportSDKException {
		// Acts only on SUMMARY events from a DatabaseController whose data is a FieldMappingInfos;
		// any other event returns without change.
		if (e == null || e.getTypeInternal() != MappingKind.SUMMARY) {
			return;
		}
		if (!(e.getData() instanceof FieldMappingInfos)) {
			return;
		}
		DatabaseController dbCtrl = null;
		if (e.getSource() instanceof DatabaseController) {
			dbCtrl = (DatabaseController)e.getSource();
		}
		if (dbCtrl == null) {
			return;
		}
		boolean joinChanged = false;
		TableJoins newJoins = null;
		final TableJoins origJoins = dbCtrl.getDatabase().getTableJoins();
		if (origJoins != null && origJoins.size() > 0) {
			// Joins are edited on a clone so the originals stay available for comparison and for
			// the controller calls below; with no joins, newJoins stays null and join handling is
			// skipped.
			newJoins = (TableJoins)origJoins.clone(true);
		}
		final FieldMappingInfos infos = (FieldMappingInfos)e.getData();
		for (int m = 0; m < infos.size(); ++m) {
			final IFieldMappingInfo mInfo = infos.getFieldMappingInfo(m);
			final String fromIF = mInfo.getSourceField();
			final String toIF = mInfo.getTargetField();
			final IField fromField = this.reportDef.getDataDefinitionHandler().findFieldByFormulaForm(fromIF);
			// A non-empty target redirects join links from the source field to the target field. A
			// null or empty target drops the field: its references in the database controller, its
			// usages in the report and its links in the cloned joins are removed. Only a redirect
			// sets joinChanged.
			if (toIF != null && !toIF.equals("")) {
				if (newJoins != null) {
					final IField toField = this.reportDef.getDataDefinitionHandler().findFieldByFormulaForm(toIF);
					if (this.replaceJoinField(newJoins, fromField, toField)) {
						joinChanged = true;
					}
				}
			}
			else {
				dbCtrl.removeFieldReferences(fromField);
				this.reportDef.removeFieldUsages(fromField);
				this.removeJoinField(newJoins, fromField);
			}
		}
		if (newJoins != null && joinChanged) {
			// Walks the joins from last to first, pairing each cloned join with the original at
			// the same index, so the two lists are read as aligned. Each original is cloned again
			// so links can be dropped from that copy and passed to modifyTableJoin.
			for (int jCnt = newJoins.size(), j = jCnt - 1; j >= 0; --j) {
				boolean jChanged = false;
				final ITableJoin newJ = newJoins.getTableJoin(j);
				final ITableJoin origJ = origJoins.getTableJoin(j);
				final ITableJoin clonedJoin = (ITableJoin)origJ.clone(true);
				final FieldLinks _links = newJ.getFieldLinks();
				// Links whose from and to field types the controller does not accept as linkable
				// are removed from the copy; going backwards keeps the indices of unvisited links
				// stable.
				for (int lCnt = _links.size(), l = lCnt - 1; l >= 0; --l) {
					if (!dbCtrl.areLinkableTypes(_links.getFieldLink(l).getFromField().getType(), _links.getFieldLink(l).getToField().getType())) {
						jChanged = true;
						clonedJoin.getFieldLinks().remove(l);
					}
				}
				// A join left without links is removed outright; one that lost only some links is
				// replaced by the trimmed copy, and an unchanged join is left alone.
				if (clonedJoin.getFieldLinks().size() == 0) {
					dbCtrl.removeTableJoin(origJ);
				}
				else {
					if (!jChanged) {
						continue;
					}
					dbCtrl.modifyTableJoin(origJ, clonedJoin);
				}
			}
		}
	}
	/**
	 * Redirects link ends equal to oldField to newField and reports whether anything changed. When
	 * a link's from field matches, only that end is replaced, even if the to field matches too.
	 * Any null argument means no change.
	 */
	private boolean replaceJoinField(final TableJoins joins, final IField oldField, final IField newField) {
		if (joins == null || oldField == null || newField == null) {
			return false;
		}
		boolean changed = false;
		for (int cnt = joins.size(), n = 0; n < cnt; ++n) {
			final ITableJoin join = joins.getTableJoin(n);
			final FieldLinks links = join.getFieldLinks();
			for (int lCnt = links.size(), l = 0; l < lCnt; ++l) {
				final IFieldLink link = links.getFieldLink(l);
				if (DataDefinitionHelper.areEqualFields(link.getFromField(), oldField)) {
					link.setFromField(newField);
					changed = true;
				}
				else if (DataDefinitionHelper.areEqualFields(link.getToField(), oldField)) {
					link.setToField(newField);
					changed = true;
				}
			}
		}
		return changed;
	}
	private boolean removeJoinField(final TableJoins joins, final IField field) {
		if (joins == null || field == null) {
			return false;
		}
		boolean changed = false;
		// Both loops run backwards so removing a link or a join does not shift entries not yet
		// visited; a join whose last link is removed is dropped from the list.
		for (int n = joins.size() - 1; n >= 0; --n) {
			final ITableJoin join = joins.getTableJoin(n);
			final FieldLinks links = join.getFieldLinks();
			for (int l = links.size() - 1; l >= 0; --l) {
				final IFieldLink link = links.getFieldLink(l);
				if (DataDefinitionHelper.areEqualFields(link.getFromField(), field) || DataDefinitionHelper.areEqualFields(link.getToField(), field)) {
					links.remove(l);
					changed = true;
				}
			}
			if (links.size() == 0) {
				joins.remove(n);
			}
		}
		return changed;
	}
	@Override
	public void onDataSourceChanged(final MappingEvent e) {
		this.reportDef.getDataDefinitionHandler().handleDataSourceChanged(e);
	}
	@Override
	public void onDataSourceChanging(final MappingEvent e) {
	}
	@Override
	public void onRemoved(final MappingEvent e) {
	}
	@Override
	public void onRemoving(final MappingEvent e) throws ReportSDKException {
		// Acts only on events whose type value is 2; others return at once.
		if (e.getType().getValue() != 2) {
			return;
		}
		final Object data = e.getData();
		// Any exception while removing usages is caught and ignored, so nothing propagates from
		// this block.
		try {
			if (data instanceof ITable) {
				final Fields _fields = ((ITable)data).getDataFields();
				for (int cnt = _fields.size(), n = 0; n < cnt; ++n) {
					this.reportDef.removeFieldUsages(_fields.getField(n));
				}
			}
			if (data instanceof IProcedure) {
				final Fields _fields = ((IProcedure)data).getParameters();
				// Parameters are scanned from last to first, and only IParameterField entries have
				// their usages removed.
				for (int n = _fields.size() - 1; n >= 0; --n) {
					final IField _field = _fields.getField(n);
					if (_field instanceof IParameterField) {
						final IParameterField _param = (IParameterField)_field;
						this.reportDef.removeFieldUsages(_param);
					}
				}
			}
		}
		catch (Exception ex) {}
	}
	@Override
	public void onRowsetBatchChanged(final RowsetEvent e) {
	}
	@Override
	public void onRowsetChanged(final RowsetEvent e) {
	}
	@Override
	public void onSearchResultChanged(final RowsetEvent e) {
	}
	@Override
	public void onTotallerChanged(final RowsetEvent e) {
	}
	/**
	 * Attaches this listener to the document's database and rowset controllers, using the same
	 * controller lookup as unregisterDocument; a null document is ignored.
	 */
	void registerDocument(final IReportClientDocument __document) {
		if (__document != null) {
			DatabaseController dbCtrl = null;
			RowsetController rowCtrl = null;
			if (__document instanceof ReportClientDocument) {
				dbCtrl = ((ReportClientDocument)__document).getDatabaseControllerInternal();
				rowCtrl = ((ReportClientDocument)__document).getRowsetControllerInternal();
			}
			else {
				try {
					dbCtrl = __document.getDatabaseController();
					rowCtrl = __document.getRowsetController();
				}
				catch (ReportSDKException ex) {}
			}
			if (dbCtrl != null) {
				dbCtrl.addInternalListener(this);
			}
			if (rowCtrl != null) {
				rowCtrl.addInternalListener(this);
			}
		}
	}
	void registerChannel(final CommunicationChannel __channel) {
		if (__channel != null) {
			__channel.addListener(this);
		}
	}
	// Replaces the table part of a "{table.field}" name with the given alias.
	private String replaceTableAlias(final String m_oldString, final String m_oldAlias) {
		// For example, "{Orders.Amount}" with alias "O2" keeps the text from the first '.' on,
		// giving "{O2.Amount}".
		return '{' + m_oldAlias + m_oldString.substring(m_oldString.indexOf('.'));
	}
}
