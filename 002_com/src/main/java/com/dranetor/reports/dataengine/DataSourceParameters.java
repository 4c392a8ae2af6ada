package com.dranetor.reports.dataengine;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.IPromptInternal;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HiddenParameterMissingValueException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.collection.Association;
import com.jalrolor.reports.common.collection.IAssociationItem;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 此类是 ParameterValue 和 ParameterValues 的集合，作为数据源引擎调用的参数<br><br>
 * 应考虑在单一报表类型和子报表的数据源参数之间的区别。如果是子报表，则必须在组路径上添加说明以以作为此子
 * 报表的数据源引擎调用。此子报表的数据源引擎调用的参数，取决于主要报表组的当前组路径。<br><br>
 * 
 * 
 *  
 * @variable logger 用于在应用程序记录消息
 * @variable document 相应的 ReportDocument 对象，不会为 null <br>
 * @variable parameterValueInfo list 或 ParameterValues，保存每个本地参数(在此文档) 的一 ParameterValues 实
 * 例。这个列表中，实例出现的顺序是任意的
 * @variable drillDownParameters 钻取信息，如果这是被激活了钻取参数。如子报表的主要文档没有钻取参数，则此字
 * 段为 Null
 * @variable groupPath 保存此数据源的调用的组路径信息。对于根数据源组路径，值为 GroupPath.ROOT_GROUP_PATH.
 * 要注意， groupPath 不是 drillDown 的单纯显示。还使用"查看此组"特征时，也可以更改 drill 下的 groupPath
 * 本身
 * @variable reportAlrt  此数据源参数是否与报表警报相关的标记，或不考虑此数据源参数这是否与报表警报相关的标记。
 */
class DataSourceParameters implements IAssociationItem, IReportViewInfo, IDataSourceParameters
{
	private static final Logger logger =
				Logger.getLogger(
					"com.dranetor.reports.dataengine.DataSourceParameters");

	private ReportDocument document;
	private final Association<ParameterValues>	parameterValueInfo;

	private DrillDownParameters drillDownParameters;
	private GroupPath groupPath;

	// 每个警报引用在参数值里保存; ReportAlert 以便当用户更改调整时，最新值总是可以检索出来
	private final List<ReportAlert> reportAlerts;

	private boolean bAlertParameters;

    private int hashCode;
    private int hashCodeIgnoringNonDataParameters;

	/**
	 * privateDataSourceParameter 构造函数，用于 Load 函数
	 */
	private DataSourceParameters() {
		this.document = null;
		this.parameterValueInfo = new Association<ParameterValues>();
		this.drillDownParameters = null;
		this.groupPath = GroupPath.ROOT_GROUP_PATH;
		this.reportAlerts = new ArrayList<ReportAlert>();
		this.bAlertParameters = false;
	}

	/**
	 * 建构/初始化 DataSourceParameter 的构造函数
	 */
	public DataSourceParameters(
		final ReportDocument document,
		final DrillDownParameters drillDownParameters) {

		if (document == null) {
			throw new CrystalNullPointerException("JRC00004279");
		}

		this.document = document;
		this.parameterValueInfo = new Association<ParameterValues>();
		this.drillDownParameters = drillDownParameters;
		this.groupPath = GroupPath.ROOT_GROUP_PATH;
		if (this.drillDownParameters != null) {
			this.groupPath = this.drillDownParameters.getGroupPath();
		}
		this.reportAlerts = new ArrayList<ReportAlert>();
		this.bAlertParameters = false;
	}

	/**
	 * 复制构造函数
	 */
	public DataSourceParameters(final DataSourceParameters other) {
		// The copied document must be non-null, because hashCode and makeValid dereference it
		// without checking.
		if (other.document == null) {
			throw new CrystalNullPointerException("JRC00004280");
		}

		this.parameterValueInfo = new Association<ParameterValues>();
		this.groupPath = GroupPath.ROOT_GROUP_PATH;
		this.reportAlerts = new ArrayList<ReportAlert>();
		this.copyFrom(other);
        this.clearHashCode();
	}

	/**
	 * 此数据源参数复制度给定值
	 * @param other
	 */
	void copyFrom(final DataSourceParameters other) {
		this.document = other.document;
		if (other.drillDownParameters != null) {
			this.drillDownParameters =
				new DrillDownParameters(other.drillDownParameters);
		}

		// Each ParameterValues is copied so later edits to this instance do not reach other;
		// alerts, by contrast, are shared references.
		for (final ParameterValues pValInfo : other.getParameterValues()) {
			this.addParameterValue(new ParameterValues(pValInfo));
		}

		this.groupPath = other.groupPath;

		// addReportAlert skips alerts already present by identity or name, and sets the alert
		// flag, which the next line then overwrites with other's flag.
		for (final ReportAlert ra : other.getReportAlerts()) {
			this.addReportAlert(ra);
		}
		this.bAlertParameters = other.bAlertParameters;
        // The cached hashes are copied along with the state; the copy constructor clears them
        // right afterwards, so only direct callers of copyFrom keep the copied cache.
        this.hashCode = other.hashCode;
        this.hashCodeIgnoringNonDataParameters = other.hashCodeIgnoringNonDataParameters;
	}

	/**
	 * 比较类型两个 DataSourceParameter 实例的 equals <br>
	 * 覆写继承于 Object 类型 equals 方法
	 * @param object 比较对象
	 * @return boolean 如果此类型与指定类型相同，则返回 真 <br>
	 * 		 	否则，返回 假
	 */
	public boolean equals(final Object object) {
		if (object == this) {
			return true;
		}

		if (!(object instanceof DataSourceParameters)) {
			return false;
		}
		return equals(  (DataSourceParameters)object, false, false, false );
	}

    private int getParameterValuesHashCodeIgnoringNonDataParameters()
    {
        int hash = 17;
        int n = parameterValueInfo.size();
        for (int i = 0; i < n; i++)
        {
            ParameterValues pv = parameterValueInfo.get(i);
            if (pv.getDefinition() != null && pv.getDefinition().isDataParameter())
            {
                // Only data parameters feed this hash, summed so that their order does not count
                // (equals pairs them by parameter), so two instances differing only in non-data
                // parameters hash alike, matching equals with onlyDifferentDataParameterMatter set.
                // A value left by a removed parameter (an old subreport link's) has no field, so it
                // is no data parameter.
                hash += pv.hashCode();
            }
        }
        return hash;
    }

    private int getHashCode(boolean ignoreNonDataParmeters)
    {
        int hash = 17;
        hash = 37 * hash + document.hashCode();
        if (ignoreNonDataParmeters)
        {
            hash = 37 * hash + getParameterValuesHashCodeIgnoringNonDataParameters();
        }
        else
        {
            // Summed, as equals pairs the values by parameter and not by position.
            int valuesHash = 0;
            for (ParameterValues pv : parameterValueInfo)
            {
                valuesHash += pv.hashCode();
            }
            hash = 37 * hash + valuesHash;
        }
        hash = 37 * hash + groupPath.hashCode();
        // Alerts are hashed by name, ignoring order and case, as equals matches them.
        int alertsHash = 0;
        for (final ReportAlert alert : reportAlerts) {
            int h = 0;
            for (final char c : alert.getName().toCharArray())
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            alertsHash += h;
        }
        hash = 37 * hash + alertsHash;
        // Note the inversion: true contributes 0 and false contributes 1. It only has to separate
        // the two states, not match any other hash.
        hash = 37 * hash + (bAlertParameters ? 0 : 1);
        return hash;
    }

	/**
	 * 覆写 Object.hashCode()
	 * @return int 此类型的哈希代码
	 */
	public int hashCode() {
        // Zero doubles as "not yet computed", so a state whose hash really is zero is recomputed
        // on every call. Every mutator calls clearHashCode so the cached value never outlives the
        // state it was computed from.
        if (hashCode == 0)
        {
            hashCode = getHashCode(false);
        }
		return hashCode;
	}

    int hashCodeIgnoreNonDataParameters()
    {
        if (hashCodeIgnoringNonDataParameters == 0)
        {
            hashCodeIgnoringNonDataParameters = getHashCode(true);
        }
        return hashCodeIgnoringNonDataParameters;
    }

    private void clearHashCode()
    {
        hashCode = 0;
        hashCodeIgnoringNonDataParameters = 0;
    }

	/**
	 * Overload Object.toString()
	 * @return String 对象转换为 String
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		if (this.document != null) {
			sb.append(this.document.toString());
		}
		sb.append(" NParameterValues: ");
		sb.append(this.parameterValueInfo.size());
		for (final ParameterValues value : this.parameterValueInfo) {
			sb.append(value);
		}
		for (final ReportAlert alert : this.reportAlerts) {
			sb.append(alert.toString());
		}
		return sb.toString();

	}


    /**
     * 检查 parameters 是否有与此实例中任何参数值不一样的参数值
     * 如果 changedparam 不为空，则增加不同的每个参数
     * @param parameters 要比较的 DataSourceParamers
     * @param changedParam 不同的参数会增加进去。
     * @return 如果在 Paramers 里有 ParameterValue 实例，对于这一对象的此参数值是无效的, 或参数有不同的值，那么，此方法返回 true； 否则返回 false
     */
    public boolean hasDifferentParameterValues(DataSourceParameters parameters, Collection<ParameterFieldDefinition> changedParam)
    {

        boolean hasDifferentValues = false;
        List<ParameterValues> parameterValues = parameters.getParameterValues();
        final int nParameters = parameterValues.size();
        for (int i = 0; i < nParameters; i++)
        {
            final ParameterValues parameterValue =parameterValues.get(i);
            if(!parameterValue.isValid())
            {
                hasDifferentValues = true;
                break;
            }
            ParameterFieldDefinition pf = parameterValue.getDefinition();
            ParameterValues match = this.findParameterValue(pf.getSequenceNumber());
            if (match == null || !parameterValue.equals(match))
            {
                if (changedParam != null)
                {
                    changedParam.add(pf);
                }
                hasDifferentValues = true;
            }
        }
        return hasDifferentValues;
    }

	/**
	 * 此函数比较给定 DataSourceParameters 与这一对象。此函数与 equals 不同-equals 的结果是确定两个数据源的调
	 * 用的比较结果是不是必须相同；而此函数的结果不同于在此报表文档哪一个文档的数据源调用是相同的比较结果
	 * @param     other  要比较的其他数据源参数对象
	 * @param     rootGroupOnly 是否要把参数组分层比较
	 * @param     ignoreReportAlerts 是否要忽略 parameterValues 的报表警报的比较值
	 * @param     onlyDifferentDataParameterMatter 是否只有不同的数据参数才视为不相等
	 * @return    boolean 如果两个数据源参数对引用相同数据源，则返回 true，否则为 false
	 */
    boolean equals(
            DataSourceParameters other,
            boolean rootGroupOnly,
            boolean ignoreReportAlerts,
            boolean onlyDifferentDataParameterMatter)
    {
        if (other == null) {
            return false;
        }

        // here we compare the document pointer since these point to the one mainDocument and
        // document is not recreated during a refresh.
        if (document != other.getReportDocument()) {
            return false;
        }

        if (parameterValueInfo.size() != other.parameterValueInfo.size()) {
            return false;
        }

        if (rootGroupOnly) {
            // Only other is required to sit at the root group; this object's own group path is not
            // checked in this mode.
            if (other.groupPath.getGroupLevel() > 0) {
                return false;
            }
        }
        else {
            if (!this.groupPath.equals(other.groupPath)) {
                return false;
            }
        }

        // B/c there are less parameterValues than Parameters, we'll loop theu parameterValues.
        // Further, since neither list will not have duplicates, if all the values of other are in this,
        // they must be equal.

        Collection<ParameterFieldDefinition> differentParameters = null;
        if(onlyDifferentDataParameterMatter)
        {
            differentParameters = new HashSet<ParameterFieldDefinition>();
        }

        // A difference is recorded only for parameters present in other; since the counts were
        // already checked equal above, every entry of other having an equal match in this means
        // the two sets are equal.
        if( hasDifferentParameterValues(other, differentParameters))
        {
            // When only data parameters matter, a difference confined to non-data parameters is
            // tolerated, and the comparison falls through to the alert checks instead of returning
            // false.
            if(onlyDifferentDataParameterMatter)
            {
                for (ParameterFieldDefinition parameterFieldDefinition : differentParameters)
                {
                    if( parameterFieldDefinition.isDataParameter())
                    {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }
        }

        if( ignoreReportAlerts)
        {
            // With alerts ignored, other must itself carry no alerts at all; this side's alerts
            // are not examined.
            if (other.reportAlerts.size() != 0)
            {
                return false;
            }
        }
        else
        {
            if (this.bAlertParameters != other.bAlertParameters) {
                return false;
            }
            if (this.reportAlerts.size() != other.reportAlerts.size()) {
                return false;
            }
            for (int i = 0, n = other.reportAlerts.size(); i < n; i++) {
                final ReportAlert otherAlert = other.reportAlerts.get(i);
                if (!hasReportAlert(otherAlert)) {
                    // Report alerts are matched by identity or by case-insensitive name, not by
                    // position, so two lists holding the same alerts in a different order still
                    // compare equal here.
                    return false;
                }
            }
        }


        return true;
    }

    /**
	 * 覆写 IAssociationItem
	 * 检查 oKey 对象是不是与相应的 ReportDocument 对象相同
	 * @param oKey 要检查的 ReportDocument
	 * @return boolean 此密钥的对象与相应的文档相同，则返回真，否则返回假
	 */
	public boolean matches(Object oKey) {
		if (oKey == null) {
			return false;
		}

		if (!(oKey instanceof ReportDocument)) {
			return false;
		}
		else {
			return this.document == (ReportDocument)oKey;
		}

	}

	/**
	 * 返回此 DataSourceParameter 对应的报表定义
	 * @return 此报表定义
	 */
	public IReportDefinition getReportDefinition() {
		return this.document.getReportDefinition();
	}

	/**
	 * 返回此数据源调用的 ViewContext
	 * @return 此数据源调用的 ViewContext
	 */
	public ViewContext getViewContext() {
		// Only the first alert is passed to the view context.
		if (this.reportAlerts.size() > 0) {
			return new ViewContext(this.groupPath, this.reportAlerts.get(0));
		}
		return new ViewContext(this.groupPath);
	}

	/**
	 * 返回此逻辑数据源调用的 ParameterValues 列表
	 * @return 此逻辑数据源调用的 ParameterValues 列表
	 */
	public List<ParameterValues> getParameterValues() {
		return Collections.unmodifiableList(this.parameterValueInfo);
	}

	/**
	 * 向此数据源参数实例增加一个 ParameterValues
	 * @param paraValue 增加的 ParameterValues， 不能为空
	 * @return boolean 如果增加成功，则返回 true；否则返回 false
	 */
	boolean addParameterValue(final ParameterValues paraValue) {
		assert (paraValue != null);
        clearHashCode();
		boolean bResult = this.parameterValueInfo.add(paraValue);
		// Marking the field as having a value goes through the document's parameter manager, so
		// the document must be set before this is called; the private load constructor leaves it
		// null until load assigns it.
		if (paraValue.isValuesSet() && bResult) {
			ParameterFieldManager pm =
				(ParameterFieldManager)document
					.getDataSourceManager()
					.getParameterManager();
			pm.removeParameterField(paraValue.getDefinition());
		}
		return bResult;
	}

	/**
	 * 在给定 index 删除一个 ParameterValues
	 * @param     index   要删除的项目在哈希 table 中的索引位置
	 */
	void deleteParameterValue(int index) {
        clearHashCode();
		this.parameterValueInfo.remove(index);
	}


	/**
	 * 删除给定 ParameterValue 的所有 ParameterValues
	 */
	void deleteParameterValues() {
        clearHashCode();
		this.parameterValueInfo.clear();
	}

	/**
	 * 检索给定的 ParameterFieldDefinition 的 ParameterValue
	 * @param parameterField 要删除的参数值 指定的 ParameterFieldDefinition
	 * @return 根据指定的 ParameterFieldDefinition，返回一个 ParameterValues 实例；
	 * 当没有找到，则返回 null
	 */
	ParameterValues findParameterValue(ParameterFieldDefinition parameterField) {
		return findParameterValue(parameterField.getSequenceNumber());
	}

	/**
	 * 检索给定 ParameterFieldDefinition 相应的 ID 字段。ID 对同一文档是唯一的。此函数搜索对于给定
	 * ID 的 ParameterValue。
	 * @param parameterFieldID 用于确定所需的 ParameterValue 的 ID
	 * @return 返回所需的 ParameterValue。如果没有找到指定的值，则返回 null
	 */
	ParameterValues findParameterValue(int parameterFieldID) {
		return this.parameterValueInfo.findItem(
			new Integer(parameterFieldID));
	}

	/**
	 * 如果所有数据源参数值是有效的，且与 ParameterFieldDefinition 相一致，则有效为真
	 * 即使发现一个无效，则返回 false
	 * @param isSubreport 表示数据源参数是属于主要报表或子报表的标记
	 * @return boolean 如果找到数据源参数对应的 ParameterValue，并且通过 ParameterFieldDefinition.isValidParameter
	 *                 的验证，则返回真，否则返回 false
	 */
	boolean isValid(boolean isSubreport) {
		IFieldManager fieldManager =
			this.document.getReportDefinition().getFieldManager();
		ParameterLinkObject linkage = null;

		if (isSubreport && !document.isRoot()) {
			linkage =
				this
					.document
					.getMainDocument()
					.getReportDefinition()
					.getParameterLinkObject(document);
		}

		int nFields = ((FieldManagerBase) fieldManager).countUsableParameterFields();
		// Only the values of fields in use are counted: a parameter that nothing uses keeps its
		// value (makeValid leaves it), and is not asked for. A value left by a removed parameter
		// has no field; the check below finds it invalid.
		int nValues = 0;
		for (final ParameterValues paraValue : this.parameterValueInfo) {
			if (paraValue.getDefinition() != null
				&& document.getReportDefinitionModel().fieldIsInUse(paraValue.getDefinition())) {
				nValues++;
			}
		}
		int linkSize = linkage == null ? 0 : linkage.getItems().size();
		// Parameters linked from the main report are not kept here, so a subreport needs exactly
		// one value per unlinked field in use. For example, 5 fields with 2 links require 3
		// values.
		if (((nFields - linkSize) != nValues)) {
			return false;
		}

		for (final ParameterValues paraValue : this.parameterValueInfo) {
			// 如果参数无效则返回 false
			if (!paraValue.isValid()) {
				return false;
			}
		}

		if (this.drillDownParameters != null) {
			return this.drillDownParameters.isEnabled();
		}
		return true;
	}

	/**
	 * 函数为此数据源参数的每个 ParameterFieldDefinition 创建有效的参数值。
	 * 可选的相应的 DesignTimeData 保存在给定的参数中，对于这个数据源调用会用主要报表运行加入 ParameterStartValues 这些相应的参数值
	 * @param subreport 对于子报表为真。这会影响确定相应的参数是否事第一次定义的
	 *   在子报表里，或如果这个参数联系到主要报表。为每个第一次定义的参数，它的缺省值被用来初始化期初参数值
     * @param toPrompt 建立一系列参数字段定义，用来提示读者
     * @param dataSourceParameters 加入参数启动值的 DataSourceParameters，也作被使用为在钻取时此参数设计时间数据
	 */
	void makeValid(boolean subreport, List<ParameterFieldDefinition> toPrompt, ViewKey dataSourceParameters)  {
        clearHashCode();
		IFieldManager fieldManager =
			document.getReportDefinition().getFieldManager();
		ParameterLinkObject linkage = null;

		if (subreport && !document.isRoot()) {
			linkage =
				this
					.document
					.getMainDocument()
					.getReportDefinition()
					.getParameterLinkObject(
					document);
		}
		// Remove all fields that should not be here. This includes .
		// - previously deleted fields
		// - fields linked to main report. When these are used as prompts the
		//   linkage is broken.

		for (int aPLIndex = parameterValueInfo.size() - 1;
			aPLIndex >= 0;
			--aPLIndex) {
			ParameterValues p =
				this.parameterValueInfo.get(aPLIndex);

			if (!p.isValid()) {
				this.deleteParameterValue(aPLIndex);
			}
			else {
				if (linkage != null
					&& linkage.getItem(p.getDefinition()
						.getSequenceNumber()) != null) {
					// subreport parameter links to main report. Remove
					this.deleteParameterValue(aPLIndex);
				}
			}
		}

		// 为尚无参数值的字段添加值；不提示用户的参数使用其初始值，其余的参数加入提示列表。

		final int nFields = ((FieldManagerBase) fieldManager).countUsableParameterFields();

		// 忽略多值参数数据的 bool 参数。
		final Set<Integer> ignoredMultipleGroups = new HashSet<Integer>();
		// First pass: collect the group numbers of grouped boolean fields that have no valid
		// value. Every boolean field in such a group is prompted for in the second pass, even when
		// its own value is valid.
		for (int i = 0; i < nFields; i++) {
			final ParameterFieldDefinition field =
				((FieldManagerBase) fieldManager).findUsableParameterField(i);
			if (field.getBaseValueType() == ValueType.bool) {
				if (field.getPresetFlag()) {
					final ParameterValues paraValue =
						findParameterValue(field.getSequenceNumber());
					if (paraValue == null || !paraValue.isValid()) {
						final int groupNumber = field.getLengthLimit();
						if (!ignoredMultipleGroups
							.contains(new Integer(groupNumber))) {
							ignoredMultipleGroups.add(new Integer(groupNumber));
						}
					}

				}
			}
		}

		// Iterate thru all fields. Add newly added fields.
		final DateTimeValue now = DateTimeValue.now();
		for (int i = 0; i < nFields; i++) {
			final ParameterFieldDefinition parameterField =
				((FieldManagerBase) fieldManager).findUsableParameterField(i);
            final int nID = parameterField.getSequenceNumber();
			ParameterValues paraValue = findParameterValue(nID);

			if (paraValue == null) {
				if (linkage == null
					|| linkage.getItem(nID) == null) {
					// subreport parameter does not link to main report, either there is
					// no main report paarmeter with that name, or
					// mainreport parameter pointed to has no link to subreport
					if (dataSourceParameters != null) {
						DataSourceParameters param =
							dataSourceParameters
								.getDataSourceFor(document);
						if (param != null) {
							ParameterValues sourceValues =
								param.findParameterValue(nID);
							if (sourceValues != null) {
								paraValue = new ParameterValues(sourceValues);
								addParameterValue(paraValue);
							}
						}
					}
					if (paraValue == null) {
						// need to create null values for this fields
						paraValue = new ParameterValues(parameterField);
						// A hidden parameter must obtain its values from its initial-value
						// formula. If those values fail validation, the formula error caught
						// above, which may be null, becomes the cause of the thrown exception.
						if (!parameterField.promptToUsers()) {
							// assert: 公式字段没有提示用户
							final IPromptInternal prompt =
								parameterField.getPromptInternal();

							FormulaException exception = null;
							try {
								prompt
									.setFunctionInitialValues(
										parameterField
											.calculateInitialValueFunction(now));
							} catch (FormulaException e) {
								// 保存这个异常作为原因
								exception = e;
							}
							IPromptValue.IPromptValueList initialValues =
								prompt.chooseInitialValues();

							try {
								// setValues only checks the values against the parameter's rules
								parameterField
									.setValues(
										PromptingUtils
											.getFormulaValuesFromIPromptValues(
											initialValues));
							} catch (ParameterException e) {
								throw new HiddenParameterMissingValueException(
									"JRC00005215",
									exception);
							}

							final List<String> listDescription = new ArrayList<String>();
							paraValue.clearValues();

							for (Iterator<?> it = initialValues.iterator(); it.hasNext();) {
								final IPromptValue promptValue = (IPromptValue) it.next();
								paraValue
									.addValue(
										CRPromptValue
											.convertToFormulaValue(
												promptValue,
												false));
								if ((promptValue instanceof IPromptValue.IDiscrete)) {
									final String valueDesc =
										PromptingUtils
											.getDiscreteValueDescription(
												(IPromptValue.IDiscrete) promptValue);
									listDescription.add(valueDesc);
								}
								else {
									// An empty description is added for non-discrete values, so
									// the description list stays the same length as the value
									// list.
									listDescription.add("");
								}
							}
							paraValue.markValuesSet();
							paraValue.setDescriptions(listDescription);

						}
						else {
							if (toPrompt != null) {
								// 需要新的参数为用户创建提示
								toPrompt.add(paraValue.getDefinition());
							}
						}
						addParameterValue(paraValue);
					}
				}
			}
			else {
				// Parameter fields do exist !
				// see if parameter field is dependent of multiValue of other prompt

				if (parameterField.getBaseValueType() == ValueType.bool
					&& parameterField.getPresetFlag()) {
					// boolean prompt as part of a multi-value prompt.
					// if value is not valid, and not currently set, or
					// dependent of value with an invalid value
					if (!paraValue.isValid() && !paraValue.isValuesSet()) {
						// invalid value
						// need to create create prompt.
						if (toPrompt != null) {
							toPrompt.add(paraValue.getDefinition());
						}
					}
					else {
						final boolean bNoPromptingRequired =
							ignoredMultipleGroups
								.contains(new Integer(parameterField
									.getLengthLimit()));

						if (bNoPromptingRequired && dataSourceParameters != null) {
							DataSourceParameters param =
								dataSourceParameters
									.getDataSourceFor(document);
							if (param != null) {
								// Main Report parameters values may exists.
								// find it. (may not exist, main report prompt may not be dependent on other prompts)
								final ParameterValues sourceValue =
									param.findParameterValue(nID);
								if (sourceValue != null) {
									// Only the first converted value of the source is copied; any
									// further values are dropped.
									final CrystalValue cValue =
										sourceValue.getValue(0);
									paraValue.clearValues();
									paraValue.addValue(cValue);
								}
							}
						}
						if (bNoPromptingRequired && toPrompt != null) {
							// 一些具有相同的 InvokingNamedGroup 布尔参数值是无效的
							toPrompt.add(paraValue.getDefinition());
						}
					}
				}
				else {
					if (!paraValue.isValid() && !paraValue.isValuesSet()) {
						// need to create create prompt.
						if (toPrompt != null) {
							toPrompt.add(paraValue.getDefinition());
						}
					}
					else {
						// Don't re-prompt, but use main report prompt parameters as initial values
						// for retrieval

						if (dataSourceParameters != null) {
							DataSourceParameters param =
								dataSourceParameters
									.getDataSourceFor(document);
							if (param != null) {
								// Main Report parameters values may exists.
								// find it. (may not exist, main report prompt may not be dependent on other prompts)
								final ParameterValues src =
									param.findParameterValue(nID);
								if (src != null) {
									paraValue.copyFrom(src);
								}
							}
						}
					}
				}
			}
		}

		if (this.drillDownParameters != null) {
			this.drillDownParameters.reset();
		}
	}

	/**
	 * 取回关联到数据源参数逻辑组的 ReportDocument
	 * @return 为逻辑组取回关联的 ReportDocument
	 */
	public ReportDocument getReportDocument() {
		return this.document;
	}

	/**
	 * 取回关联到此 DataSourceParameters 实例的 DrillDownParameters
	 * @return 此 DataSourceParaters 实例有关的 DrillDownParameters，
	 *         否则，如果没有钻取参数则返回 null
	 */
	public DrillDownParameters getDrillDownParameters() {
		return this.drillDownParameters;
	}

	void setDrillDownParameters(final DrillDownParameters parameters) {
        clearHashCode();
		this.drillDownParameters = parameters;
		if (this.drillDownParameters != null) {
			this.groupPath = this.drillDownParameters.getGroupPath();
		}
		else {
			this.groupPath = GroupPath.ROOT_GROUP_PATH;
		}
	}

	/**
	 * 此函数为所有此对象的参数指定取自报表定义字段定义的默认值
	 */
	void assignDefaultValues() {
        clearHashCode();
		final int nValues = this.parameterValueInfo.size();
		for (int currentValueIndex = 0;
			currentValueIndex < nValues;
			currentValueIndex++) {
			ParameterValues paraValue =
				this.parameterValueInfo.get(currentValueIndex);
			// Each parameter is reduced to its field's first default value, replacing all of its
			// current values.
			CrystalValue value = paraValue.getDefinition().getStaticValue(0);
			paraValue.clearValues();
			paraValue.addValue(value);
		}
	}

	/**
	 * 取回此数据源参数的组路径
	 * @return GroupPath 取回此数据源参数的组路径
	 */
	public GroupPath getDataSourceGroupPath() {
		return this.groupPath;
	}

	/**
	 * 设置此数据源调用的组路径
	 * @return void
	 */
	void setDataSourceGroupPath(GroupPath path) {
        clearHashCode();
		this.groupPath = path;
	}


	/**
	 * 取回此数据源参数的组层级
	 * @return 取回此数据源参数的组层级
	 */
	public int getGroupLevel() {
		return this.groupPath.getGroupLevel();
	}

	/**
	 * 取回在给定参数字段的当前值
	 * @param parameter 参数字段定义
	 * @return List 参数字段定义
	 */
	List<CrystalValue> getParameterCurrentValue(ParameterFieldDefinition parameter) {

		final List<CrystalValue> retValue = new ArrayList<CrystalValue>();
		ParameterValues existingParamValue = findParameterValue(parameter );
		if( existingParamValue != null &&  existingParamValue.isValuesSet())
		{
			final int currentValues = existingParamValue.getValueCount();
			if( currentValues == 0)
			{
				// A current value set with no values is reported as a single null entry, so
				// callers can tell it apart from "not set", which returns an empty list.
				retValue.add( null);
			}
			else
			{
                for(int k=0;k<currentValues;++k)
                {
    				retValue.add(existingParamValue.getValue( k) );
                }
			}
		}
		return retValue;
	}

	/**
	 * 判断此逻辑对象是否警报在其中用到的标记；也就是说，是否由于此逻辑数据源参数的存在，不能简化数据源调用的数量
	 * @return 此逻辑对象是否被警报所使用<br>
	 * 		   	true => 警报 ReportDocument 是用到的<br>
	 * 		   	false => 警报对于此数据源调用是没有影响的
	 */
	boolean isAlertDataSourceParameters() {
		if( reportAlerts.size() > 0 )
		{
			return true;
		}
		return this.bAlertParameters;
	}

	/**
	 * 指定此逻辑对象是否警报在其中用到。这个标志只能通过对主要报告逻辑对象调用此函数设来为真
	 * @param bAlertParameter newAlert 此逻辑对象是否警报在其中用到的标记
	 */
	void setIsAlertDataSourceParameters(boolean bAlertParameter) {
		assert (document.isRoot());
        clearHashCode();
		this.bAlertParameters = bAlertParameter;
	}

	/**
	 * 检索此数据源参数的报表警报数量
	 * @return 检索此数据源参数的报表警报数量
	 */
	public List<ReportAlert> getReportAlerts() {
		return Collections.unmodifiableList(this.reportAlerts);
	}

	/**
	 *  增加报表警报到数据源参数
	 * 	@param reportAlert 增加到 DataSourceParaters
	 */
	public void addReportAlert(ReportAlert reportAlert) {
        clearHashCode();
        if(hasReportAlert(reportAlert))
        {
            return;
        }
        reportAlerts.add(reportAlert);
        bAlertParameters = true;
    }

	/**
	 * 清除此报表警报数据源参数的所有报表警报
	 */
	void removeReportAlerts() {
        clearHashCode();
        reportAlerts.clear();
		bAlertParameters = false;
	}

	/**
	 * 判断提供的 ReportAlert 是否存在
	 * @param reportAlert 用于比较的 ReportAlert
	 * @return  boolean 如果 ReportAlert 存在，则返回 true；否则返回 false
	 */
	private boolean hasReportAlert(ReportAlert reportAlert) {
		for (final ReportAlert existingAlert : this.reportAlerts) {
			// Matching by name ignores case, so two distinct alerts whose names differ only in
			// case count as one, and the second is never added.
			if( existingAlert == reportAlert ||
                existingAlert.getName().equalsIgnoreCase(reportAlert.getName())
                )
            {
				// 已经有相等的了，我们无需增加。是，两个 ReportAlert 可以同时由列表中的同一个 ReportAlert 所代的
				return true;
			}
		}
		return false;
	}

	// 存储相关函数

	/**
	 * 在 CControlDataBlock 中存储 DataSourceParameters
	 * @param output CControlDataBlock 首地址
	 * @param docFrom
	 * @exception SaveLoadException
	 * @exception ArchiveException
	 */
	void store(final ITslvOutputRecordArchive output, final ReportDocument docFrom)
		throws SaveLoadException, ArchiveException {

		final DrillDownParameters params = this.getDrillDownParameters();
		output.startRecord(
				6212,
				3072,
				4);

		boolean bMainReport = false;
		// The main report is written as a flag only; subreports also write the document ID, which
		// load resolves against the main document.
		if (this.document == docFrom) {
			bMainReport = true;
		}
		output.storeBoolean(bMainReport);

		if (!bMainReport) {
			output.storeInt32(this.document.getSubdocumentNumber());
		}

		// Entries without a parameter field are not written, so the stored count must be computed
		// over the same filter used in the write loop below.
		int nParamValues = 0;
		for (final ParameterValues paramValues : this.parameterValueInfo) {
			if (paramValues.getDefinition() != null) {
				++nParamValues;
			}
		}
		output.storeInt32(nParamValues);
		output.storeBoolean((params != null));

		// The level count is written, then levels 0 through n inclusive, that is n+1 indices
		// including the root. Load reads one root index and discards it, then reads n more.
		output.storeInt16u(this.groupPath.getGroupLevel());
		for (int i = 0, n = this.groupPath.getGroupLevel(); i <= n; ++i) {
			output.storeInt32(this.groupPath.getGroupIndex(i));
		}

		output.endRecord();
		for (final ParameterValues paramValues : this.parameterValueInfo) {
			if (paramValues.getDefinition() != null) {
				paramValues.writeToArchive(output);
			}
		}

		if (params != null) {
			params.saveToArchive(output, this.document.getReportDefinition());
		}

		this.storeReportAlerts(output);

		output.startRecord(
				6213,
				3072,
				0);

		output.endRecord();
	}

	/**
	 * 函数以参数为新增项目的 DataSourceParameters 实例起始装入点。 这个函数然后调用具体存储在数据块中的函数。
	 * @param input L 的首地址
	 * @param document 关联到数据源参数报表定义的 ReportDocument
	 * @return 当前数据源参数
	 * @exception SaveLoadException 没有找到期望的标头数据块
	 */
	public static DataSourceParameters Load(
		final ITslvInputRecordArchive input,
		final ReportDocument document)
		throws SaveLoadException, ArchiveException {

		DataSourceParameters params = new DataSourceParameters();
		params.load(input, document);
		logger.info("Loading DataSourceParameters: " + params.toString());

		return params;
	}

	/**
	 * 装入 DataSourceParameter
	 * @exception SaveLoadException  找到错误的数据块
	 */
	private void load(final ITslvInputRecordArchive input, final ReportDocument document)
		throws SaveLoadException, ArchiveException {

		input
			.loadNextRecord(
				6212,
				SavedDataSchema.CURRENT.value(),
				6001);

		// Fields must be read in exactly the order store wrote them: the main flag, an optional
		// ID, the value count, the drill flag, then the group path.
		final boolean bMainReport = input.loadBoolean();
		if (bMainReport) {
			this.document = document;
		}
		else {
			final int reportDocumentID = input.loadInt32();
			this.document = document.getSubDocumentById(reportDocumentID);
		}
		final int nParamValues = input.loadInt32();
		final boolean bDrillDownParameters = input.loadBoolean();
		final int nGroupPathLevels = input.loadInt16u();
		// 根组的索引，不使用
		input.loadInt32();

		if (nGroupPathLevels == 0) {
			this.groupPath = GroupPath.ROOT_GROUP_PATH;
		}
		else {
			int[] groupIndices = new int[nGroupPathLevels];
			for (int i = 0; i < nGroupPathLevels; ++i) {
				groupIndices[i] = input.loadInt32();
			}
			groupPath = new GroupPath(groupIndices);
		}
		input.skipRestOfRecord();

		for (int i = 0; i < nParamValues; i++) {
			final ParameterValues paramValues =
				ParameterValues.readFromArchive(
					input,
					this.document.getReportDefinition(),
					true);
			// Values are added directly rather than through addParameterValue, so loading never
			// touches the parameter manager's has-value flags.
			this.parameterValueInfo.add(paramValues);
		}

		if (bDrillDownParameters) {
			this.drillDownParameters =
				DrillDownParameters.fromArchive(input, this.document
					.getReportDefinition());
		}

		this.loadReportAlerts(input, this.document.getReportDefinition());

		// load trailing information after the reportAlert is loaded
		input
			.loadNextRecord(
				6213,
				SavedDataSchema.CURRENT.value(),
				6001);
		input.skipRestOfRecord();
	}

	/**
	 * 重载为存在警报参数的函数，留给扩展基础
	 */
	void storeReportAlerts(final ITslvOutputRecordArchive output)
		throws SaveLoadException, ArchiveException {
	}

	/**
	 * 重载为存在警报参数的函数，留给扩展基础
	 */
	private void loadReportAlerts(final ITslvInputRecordArchive input, final IReportDefinition reportDefinition)
			throws SaveLoadException, ArchiveException {
	}

    /**
     * 此操作不受支持。
     * @exception IllegalStateException 总是抛出
     */
	public Map<FormulaVariable, FormulaValue> getInitialSharedVariableValues() {
		throw new IllegalStateException("Unsupported operation!");
	}

	/**
	 * 判断给定参数字段是否已设置当前值
	 * @param parameterField 参数字段定义
	 * @return 如果已设置当前值，则返回 true；否则返回 false
	 */
	boolean isCurrentValueSet(ParameterFieldDefinition parameterField) {
		ParameterValues paraValue = findParameterValue(parameterField);
		if (paraValue != null) {
			return paraValue.isValuesSet();
		}
		else {
			return false;
		}
	}

	void setParameterValues(ParameterValues inputValues, boolean isSubreport) {
		final ParameterFieldDefinition parameterField =
			inputValues.getDefinition();
		final ParameterValues paraValue = findParameterValue(parameterField);
		if (paraValue == null) {
			// 此值尚无定义，增加到此数据源调用
			// addParameter 更新参数值 hasStoredValues 的标记
			this.addParameterValue(inputValues);
		}
		else {
			clearHashCode();
			paraValue.clearValues();
			if (!inputValues.getCurrentValues().isEmpty()) {
				// If the input contains any null, the target holds a single null value and its
				// descriptions are left unchanged.
				if (inputValues.getCurrentValues().contains(null)) {
					paraValue.addValue(null);
				}
				else {
					for (CrystalValue aValue : inputValues
						.getCurrentValues()) {
						// paramValue 已更改
						paraValue.addValue(aValue);
					}
					paraValue.setDescriptions(inputValues.getDescriptions());
				}
			}
			// For a subreport, an optional parameter is always marked as set once it has been
			// assigned, even when the input has no values.
			if (parameterField.isOptionalPrompt() && isSubreport) {
				paraValue.markValuesSet();
			}
		}
	}

}
