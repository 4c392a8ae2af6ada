/*
 * Models one formatted paragraph of a report text object: an ordered list of content elements
 * (text runs, fields, tags) plus indents, alignment, line spacing, reading order and tab stops.
 * Elements added through addElement, addElementAtEnd or addElementAt first register the paragraph
 * as their dependent, so their change reports come back through dependeeChanged and are re-raised
 * as paragraph-element changes. Editing helpers locate positions by summing element lengths and
 * split text elements when a field is inserted or part of a run is reformatted. There are two
 * persistence paths: saveContentsIn/loadFrom write class names and attributes in one fixed order,
 * while store/load use a record format that writes the counts before the tab stops and elements;
 * each reader must follow its writer's order exactly.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.reportdefinition.changeDataInformation.ParagraphElementChangedData;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Paragraph extends CDObjectWithDependencies implements IDependeeChangedListener
{
	/**
	 * Owning report definition: handed to each element when storing and used by deleteFieldElement
	 * to invalidate fields in use. It is set by the public constructor, or by load when the
	 * private constructor was used.
	 */
	private ReportDefinition reportDefinition = null;
	/**
	 * Kept in display order; every character index used by the editing methods is a running sum of
	 * getLength over this list.
	 */
	private List<ParagraphElement> elements = new ArrayList<ParagraphElement>(1);
	/**
	 * The three indents are copied as plain ints between ParagraphFormat, the archives and copies,
	 * with no range check.
	 */
	private int leftIndent = 0;
	private int rightIndent = 0;
	private int firstLineIndent = 0;
	/**
	 * Kept in ascending x-offset order: load sorts it and addTabStop inserts in order, and
	 * findTabStop depends on that order to return the first stop past a position.
	 */
	private List<TabStop> tabStops = new ArrayList<TabStop>(0);

	private AlignmentType alignment = AlignmentType.left;
	/**
	 * Vertical alignment is copied by copyAttributes and setFormat, but neither saveContentsIn nor
	 * store writes it.
	 */
	private VerticalAlignmentType verticalAlignment = VerticalAlignmentType.top;

	private ReadingOrderType readingOrder = ReadingOrderType.leftToRightOrder;

	private LineSpacingType spacingType = LineSpacingType.multiple;
	/**
	 * Stored as 16.16 fixed point, so 1.0 becomes 65536, which under the multiple type is single
	 * spacing.
	 */
	private int lineSpacingValue = DoubleToFixedPoint(1.0);

	/**
	 * Create a new Paragraph object with a deep copy of a paragraph's formatting attributes (not including elements or content)
	 */
	public static Paragraph createEmptyCopyOf(Paragraph startParagraph)
	{
		// The copy keeps the same report definition, so it can be stored and can invalidate fields
		// the same way as the source; no elements are copied.
		Paragraph newParagraph = new Paragraph(startParagraph.reportDefinition);
		newParagraph.copyAttributes(startParagraph);
		return newParagraph;
	}

	/**
	 * Used only by Load; reportDefinition stays null until load takes it from the text object.
	 */
	private Paragraph()
	{
	}

	public Paragraph(ReportDefinition reportDefinition)
	{
		this.reportDefinition = reportDefinition;
	}

	/**
	 * Divides by 2^16, e.g. 98304 / 65536 = 1.5.
	 */
	public static double FixedPointToDouble(int x)
	{
		return x / 65536.0;
	}

	public static int DoubleToFixedPoint(double x)
	{
		// The cast truncates toward zero (1.5 gives 98304, 1.00001 gives 65536) and saturates at
		// the int limits for products outside int range.
		return (int) (x * 65536.0);
	}

	void dispose()
	{
		removeAllElements();
	}

	void onChangedSection(Section section)
	{
		// Only field elements are told about the section change; text and tag elements are
		// skipped, as are null entries.
		for (ParagraphElement par : elements)
		{
			if (par != null && par instanceof FieldElement)
			{
				((FieldElement) par).onChangedSection(section);
			}
		}
	}

	public void setAlignment(AlignmentType alignType)
	{
		alignment = alignType;
	}

	public AlignmentType getAlignment()
	{
		return alignment;
	}

	public ReadingOrderType getReadingOrder()
	{
		return readingOrder;
	}

	public void setReadingOrder(ReadingOrderType readingOrder)
	{
		this.readingOrder = readingOrder;
	}

	public int getFirstLineIndent()
	{
		return firstLineIndent;
	}

	public void setFirstLineIndent(int val)
	{
		firstLineIndent = val;
	}

	public int getLeftIndent()
	{
		return leftIndent;
	}

	public void setLeftIndent(int val)
	{
		leftIndent = val;
	}

	public int getRightIndent()
	{
		return rightIndent;
	}

	public void setRightIndent(int val)
	{
		rightIndent = val;
	}


	public int getLineSpacingValue()
	{
		return lineSpacingValue;
	}

	public LineSpacingType getLineSpacingType()
	{
		return spacingType;
	}

	/**
	 * Type and value are set together because the value is read according to the type; for
	 * multiple it is 16.16 fixed point.
	 */
	public void setLineSpacing(LineSpacingType spcType, int lineSpacing)
	{
		spacingType = spcType;
		lineSpacingValue = lineSpacing;
	}

	public void dependeeChanged(Object dependent, ChangeType reason, Object detail)
	{
		// Reached from elements this paragraph registered with through addDependentIfNecessary;
		// the element, reason and detail are wrapped so that listeners on the paragraph can see
		// which element changed.
		assert dependent instanceof ParagraphElement;
		ParagraphElement pe = (ParagraphElement) dependent;
		ParagraphElementChangedData data = new ParagraphElementChangedData(pe, reason, detail);
		changed(ChangeType.changeParagraphElement, data);
	}


	/* returns true if the Paragraph has no elements or one condition: the elementText is empty */
	public boolean isEmpty()
	{
		// A single element that is not a text element, such as a lone field, counts as content, so
		// only an empty list or one text element with empty text is empty.
		if (elements.size() == 0) return true;
		// check if it has multiple elements (if so it can not be empty)
		if (elements.size() > 1) return false;
		// check if single element is text element ( if not - it's not empty... )
		ParagraphElement pe = (ParagraphElement) getElements().get(0);
		if (! (pe instanceof TextElement)) return false;
		// get text from element (if it has no length - it's empty)
		String text = ((TextElement) pe).getText();
		return (text.length() == 0);
	}

	private boolean addElementAt(ParagraphElement e, int index)
	{
		// Registering before inserting means any change the element later reports reaches
		// dependeeChanged.
		e.addDependentIfNecessary(this);
		elements.add(index, e);
		return true;
	}

	protected boolean addElementAtEnd(ParagraphElement e)
	{
		e.addDependentIfNecessary(this);
		// Tags are always appended and any element goes into an empty list; after that,
		// zero-length elements are not stored. The method returns true in both cases, so callers
		// cannot tell whether the element was kept.
		if (e instanceof TagElement || elements.size() <= 0 || e.getLength() != 0)
		{
			return elements.add(e);
		}

		// don't put an empty text element in if you don't have to!
		return true;
	}

	public List<ParagraphElement> getElements()
	{
		// Returns the live list itself, so additions made through it skip the dependency
		// registration done by the add methods.
		return elements;
	}

	protected boolean hasEmbeddedFields()
	{
		for (int i = 0; i < elements.size(); i++)
		{
			ParagraphElement par = (ParagraphElement) elements.get(i);
			if (par instanceof FieldElement) return true;
		}
		return false;
	}

	/**
	 * Adds the definition of each field element to the caller's set, which removes duplicates;
	 * fields without a definition are skipped.
	 */
	void getEmbeddedFields(Set<FieldDefinition> fields)
	{
		for (ParagraphElement pe : elements)
		{
			if (pe instanceof FieldElement)
			{
				FieldDefinition fieldDef = ((FieldElement) pe).getFieldDefinition();
				if (fieldDef != null) fields.add(fieldDef);
			}
		}
	}

	/**
	 * Treat specially the case in which we have two text elements with the same formatting, form them
	 * into one element.
	 **/
	public boolean addElement(ParagraphElement e)
	{
		// The last element gets the first chance to absorb e through merge; when it does, e is
		// neither stored nor registered as a dependency.
		if (elements.size() > 0)
		{
			ParagraphElement lastElement =  (ParagraphElement) elements.get(elements.size() - 1);
			assert(lastElement != null);
			if (lastElement.merge(e)) return true;
		}
		// else
		return addElementAtEnd(e);
	}


	/**
	 * Only formatting is copied; this paragraph's element list is left as it is.
	 */
	private void copyAttributes(Paragraph pa)
	{
		this.leftIndent = pa.leftIndent;
		this.rightIndent = pa.rightIndent;
		this.firstLineIndent = pa.firstLineIndent;
		this.alignment = pa.alignment;
		this.verticalAlignment = pa.verticalAlignment;
		this.spacingType = pa.spacingType;
		this.lineSpacingValue = pa.lineSpacingValue;
		this.readingOrder = pa.readingOrder;
		// copy of the tab stop list
		this.tabStops = new ArrayList<TabStop>(pa.tabStops.size());
		this.tabStops.addAll(pa.tabStops);
	}

	void setFormat(ParagraphFormat pf)
	{
		// A null format leaves every current attribute unchanged. Tab stops are never taken from
		// the format.
		if (null== pf) return; // TODO: do we need to "unset" them all to default?
		firstLineIndent = pf.getFirstLineIndent();
		leftIndent = pf.getLeftIndent();
		rightIndent = pf.getRightIndent();
		alignment = pf.getAlignment();
		verticalAlignment = pf.getVerticalAlignment();
		spacingType = pf.getLineSpacingType();
		lineSpacingValue = pf.getLineSpacingValue();
		readingOrder = pf.getReadingOrder();
	}


	/**
	 * Concatenates getText of every element in order, fields included.
	 */
	public String getWholeString()
	{
		StringBuilder sb = new StringBuilder();
		for (ParagraphElement elem : elements)
		{
			sb.append(elem.getText());
		}
		return sb.toString();
	}

	void saveContentsIn(IOutputArchive ar) throws SaveLoadException, ArchiveException
	{
		int count;

		// Order written: element count, then each element's class name and contents, then the
		// three indents, alignment, spacing type and value, reading order, tab count and tab
		// stops. loadFrom reads in exactly this order.
		count = elements.size();
		ar.storeInt32(count);

		ParagraphElement pe;

		for (int i = 0; i < count; i++)
		{
			pe = (ParagraphElement) elements.get(i);
			// The fully qualified class name lets loadFrom recreate the concrete subclass by
			// reflection.
			String classname = pe.getClass().getName();
			ar.storeString(classname);

			pe.saveContentsIn(ar);
		}

		ar.storeInt32(firstLineIndent);
		ar.storeInt32(leftIndent);
		ar.storeInt32(rightIndent);

		ar.storeEnum(alignment.intValue());

		ar.storeEnum(spacingType.intValue());
		ar.storeInt32(lineSpacingValue);
		ar.storeEnum(readingOrder.intValue());

		count = tabStops.size();
		ar.storeInt32(count);

		TabStop tabStop;

		for (int i = 0; i < count; i++)
		{
			tabStop = tabStops.get(i);

			tabStop.saveContentsIn(ar);
		}
	}

	void loadFrom(IInputArchive ar, Section section) throws SaveLoadException, ArchiveException
	{
		int count;

		// Loaded elements and tab stops are appended to whatever the lists already hold; nothing
		// is cleared first.
		count = ar.loadInt32();

		for (int i = 0; i < count; i++)
		{
			String classname = ar.loadString();
			Class concreteClass;

			try
			{
				// Passing false loads the class through Paragraph's class loader without running
				// its static initializers; they run only if an instance is created.
				concreteClass = Class.forName(classname, false, Paragraph.class.getClassLoader());
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new SaveLoadException("", new ReportModificationException("JRC00001312"));
			}

			// Names that are not ParagraphElement subclasses are rejected before any instance is
			// created.
			if (!ParagraphElement.class.isAssignableFrom(concreteClass))
			{
				throw new SaveLoadException("", new ReportModificationException("JRC00001312"));
			}

			Object o;

			try
			{
				// Each element class needs an accessible no-argument constructor; access and
				// instantiation failures are wrapped in SaveLoadException.
				o = concreteClass.newInstance();
			}
			catch (IllegalAccessException e)
			{
				throw new SaveLoadException("", new ReportModificationException("JRC00001314"));
			}
			catch (InstantiationException e)
			{
				throw new SaveLoadException("", new ReportModificationException("JRC00001316"));
			}

			ParagraphElement pe = (ParagraphElement) o;

			pe.loadFrom(ar, section);
			// Goes through addElementAtEnd, so once the list is non-empty, zero-length non-tag
			// elements read from the archive are not kept.
			addElementAtEnd(pe);
		}

		firstLineIndent = ar.loadInt32();
		leftIndent = ar.loadInt32();
		rightIndent = ar.loadInt32();

		alignment = AlignmentType.fromInt(ar.loadEnum());

		spacingType = LineSpacingType.fromInt(ar.loadEnum());

		lineSpacingValue = ar.loadInt32();
		readingOrder = ReadingOrderType.fromInt(ar.loadEnum());

		count = ar.loadInt32();

		TabStop tabStop;

		for (int i = 0; i < count; i++)
		{
			tabStop = TabStop.loadFrom(ar);

			// Tab stops are appended in file order and, unlike load, not re-sorted.
			tabStops.add(tabStop);
		}
	}

	void store(V ar) throws SaveLoadException, ArchiveException
	{
		// Header record: the scalar attributes and the tab and element counts are written inside
		// it, and ar.A() closes it before the tab stops and elements follow. load reads the same
		// fields in this order.
		ar.A(8600, (short) 3072, (byte) 1);
		ar.storeInt32(leftIndent);
		ar.storeInt32(rightIndent);
		ar.storeInt32(firstLineIndent);

		ar.storeEnum(alignment.intValue());

		int numTabs = tabStops.size();
		int numParagraphElements = elements.size();
		ar.storeInt16u(numTabs);
		ar.storeInt16u(numParagraphElements);

		ar.storeEnum(spacingType.intValue());
		ar.storeInt32(lineSpacingValue);
		ar.storeEnum(readingOrder.intValue());

		ar.A();

		for (int i = 0; i < numTabs; i++)
		{
			TabStop tab = (TabStop) tabStops.get(i);
			tab.store(ar);
		}
		for (int i = 0; i < numParagraphElements; i++)
		{
			ParagraphElement el = (ParagraphElement) elements.get(i);
			// Each element receives the report definition, so a paragraph built by the private
			// constructor must have been loaded before it is stored.
			el.store(ar, reportDefinition);
		}
		// Closing record, matched by the last two calls in load.
		ar.A(8601, (short) 3072, (byte) 0);
		//end data fork
		ar.A();
	}

	static Paragraph Load(L ar, TextObject obj) throws SaveLoadException, ArchiveException
	{
		// make sure this calls the private constructor
		Paragraph paragraph = new Paragraph();
		paragraph.load(ar, obj);
		return paragraph;
	}

	void load(L ar, TextObject obj) throws SaveLoadException, ArchiveException
	{
		// Must be set first: element loading, the version check and later field deletion all use
		// the report definition.
		reportDefinition = obj.getReportDefinition();

		ar.A(8600, (short) 3072, 8001);
		leftIndent = ar.loadInt32();
		rightIndent = ar.loadInt32();
		firstLineIndent = ar.loadInt32();

		alignment = AlignmentType.fromInt(ar.loadEnum());
		// defaultAligned is mapped to left, so the alignment field never holds defaultAligned
		// after a load.
		if (alignment == AlignmentType.defaultAligned) alignment = AlignmentType.left;

		int numTabs = ar.loadInt16u();
		int numParagraphElements = ar.loadInt16u();

		// Each optional group is read only when ar.F() returns a positive value; otherwise the
		// field keeps its initializer (multiple, 65536, left-to-right).
		if (ar.F() > 0)
		{
			spacingType = LineSpacingType.fromInt(ar.loadEnum());
			lineSpacingValue = ar.loadInt32();
			// A stored multiple of 0 is replaced by 65536, i.e. 1.0.
			if (spacingType == LineSpacingType.multiple && lineSpacingValue == 0)
			{
				lineSpacingValue = DoubleToFixedPoint(1.0);
			}
		}
		if (ar.F() > 0)
		{
			readingOrder = ReadingOrderType.fromInt(ar.loadEnum());
		}

		ar.A();
		for (int i = 0; i < numTabs; i++)
		{
			TabStop tab = TabStop.Load(ar);
			assert (tab != null);
			tabStops.add(tab);
		}
		// Sorted after reading because findTabStop and addTabStop assume ascending offsets.
		Collections.sort(tabStops);

		assert reportDefinition != null;
		ReportDocument document = reportDefinition.getDocument();
		// Version threshold: the canGrow adjustment below applies only to reports whose version
		// compares at or below 8.0.97.
		VersionInfo right = new VersionInfo(8, 0, 97);
		VersionInfo reportVersion = document.getReportVersion();

		for (int i = 0; i < numParagraphElements; i++)
		{
			ParagraphElement pe = ParagraphElement.Load(ar, this, reportDefinition);
			if (pe != null)
			{
				addElementAtEnd(pe);
				// The element is kept in every case; only the text object's canGrow flag can
				// change, and only when its field definition is a total page count special field.
				if (reportVersion.compareTo(right) <= 0 && obj.canGrow() && pe instanceof FieldElement)
				{
					assert pe instanceof FieldElement;
					FieldElement fe = (FieldElement) pe;
					if (fe.getFieldDefinition() != null && fe.getFieldDefinition().isSpecialVarField() &&
							((SpecialVarFieldDefinition) (fe.getFieldDefinition())).getSpecialVarFieldType() ==
							SpecialVarFieldType.totalPageCount)
					{
						// older reports: a text object holding the total page count field doesn't grow
						obj.setCanGrow(false);
					}
				}
			}
		}
		// Closing record, matching the one written at the end of store.
		ar.A(8601, (short) 3072, 8001);
		ar.A();
	}

	private TabStop findTabStop(int xOffset)
	{
		for (TabStop tabStop : tabStops)
		{
			// Strictly greater: with a stop at 720, an xOffset of 720 skips it and returns the
			// next stop.
			if (tabStop.getXOffset() > xOffset)
			{
				return tabStop;
			}
		}
		return null;
	}

	/**
	 * Example without custom stops and tab size 360: xOffset 500 gives (500/360 + 1) * 360 = 720,
	 * returned if maxXOffset is at least 720, otherwise null; xOffset 720 gives 1080.
	 */
	public TabStop findEffectiveTabStop(int xOffset, int maxXOffset)
	{
		TabStop ts = findTabStop(xOffset);
		// A custom stop beyond maxXOffset falls through to the defaults, which can still fit: a
		// custom stop at 2000, xOffset 100 and max 1000 give a default stop at 360.
		if (ts != null && ts.getXOffset() <= maxXOffset)
		{
			return ts;
		}
		// else --- use default tab stops

		int tabSize = GetDefaultTabStop();
		int x = ((xOffset / tabSize) + 1) * tabSize;
		if (x <= maxXOffset)
		{
			return new TabStop(x, AlignmentType.left);
		}

		return null;
	}

	private static int GetDefaultTabStop()
	{
		// TODO: move to some central place e.g. defaults
		return 360;
	}

	/**
	 * Same coordinate system as insertElement, findElement and findElementOffset.
	 */
	int getCharCount()
	{
		int len = 0;
		for (ParagraphElement elem : elements)
		{
			len = len + elem.getLength();
		}
		return len;
	}

	/**
	 * Requires at least one element. The loop subtracts each element's length from remains only
	 * while that length is smaller than remains, stopping at the last element. With lengths 5 and
	 * 3 and index 7, remains becomes 2 in element 1; index 5 stops in element 0 with remains 5.
	 */
	boolean insertElement(ParagraphElement element, int characterIndex)
	{
		ParagraphElement pe;
		int currentElementLength = 0;
		int i = 0;
		int size = elements.size();
		int indexOfElement = 0;
		String head = "";
		String tail = "";
		pe = null;
		int remains = characterIndex;
		boolean success = true;

		// find the element holding the character index and the offset within it
		do
		{
			pe = (ParagraphElement) elements.get(i);
			assert pe != null;
			currentElementLength = pe.getLength();
			if ( currentElementLength >= remains || i == size - 1)
			{
				break;
			}
			remains = remains - currentElementLength;
			i++;
		}
		while (i < size);

		if (element instanceof FieldElement)
		{
			// remains can be 0 only when characterIndex is 0, because the loop subtracts only
			// lengths smaller than remains, so i is 0 here and the field goes first.
			if (remains == 0)
			{
				// If the paragraph holds only an empty text element, that element is removed and
				// the field takes its place at index 0.
				if (characterIndex == 0 && isEmpty())
				{
					// We've not added any text, so the first element is now pointless
					ParagraphElement pe2 = (ParagraphElement) getElements().get(0);
					removeElement(pe2);
				}
				success = addElementAt(element, i);
			}
			// TODO: I don't really understand this yet, but in lots of situations
			// we may have a field element wrong, in trying to insert another field.
			else if ( remains < currentElementLength && !(pe instanceof FieldElement) )
			{
				// Splits the run around the insertion point: with text "Hello" and remains 2, the
				// element keeps "He", the field goes at i+1 and a copy holding "llo" goes at i+2.
				TextElement textElem = (TextElement) pe;
				String text = textElem.getText();
				head = text.substring(0, remains);
				textElem.setText(head);

				TextElement copy = TextElement.CopyTextElement(textElem);
				if ( copy == null)
				{
					// TODO: why do we drop down the following path in one scenario resulting in data loss?
					assert(false) : "secondElement == null";
					return false;
				}

				tail = text.substring(remains);
				copy.setText(tail);

				addElementAt(element, i+1);
				success = addElementAt(copy, i+2);
			}
			else
			{
				// Reached when remains equals the element's length or the element is a field, so
				// the new field goes directly after it.
				success = addElementAt(element, i+1);
			}

		}
		else
		{
			assert(false) : "Insert text element is not yet dealt with";
		}

		return success;
	}

	// When editing a paragraph, method to find the element which corresponds to a particular point in it.
	// If character index points beyond end, we drop the element to the last one.
	ParagraphElement findElement(int charIndex)
	{
		// Returns the first element whose running end is past charIndex: with lengths 5 and 3,
		// index 5 gives the second element. Indexes past the end give the last element, and an
		// empty list gives null.
		ParagraphElement targetPe = null;
		int runningLen = 0;

		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			ParagraphElement e = (ParagraphElement) iter.next();
			assert(e != null);
			runningLen += e.getLength();
			if (runningLen > charIndex)
			{
				targetPe = e;
				break;
			}
			targetPe = null;
		}

		if (targetPe == null && elements.size() != 0)
		{
			targetPe = (ParagraphElement) elements.get(elements.size() - 1);
		}

		return targetPe;
	}

	/**
	 * Returns charIndex minus the total length of the elements before the matching one: lengths 5
	 * and 3 with index 6 give 1. Past the end, the offset is measured from the start of the last
	 * element (10 gives 5); an empty list returns charIndex unchanged.
	 */
	int findElementOffset(int charIndex)
	{
		ParagraphElement targetPe = null;
		int runningLen = 0;
		int prevRunningLen = 0;

		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			ParagraphElement e = (ParagraphElement) iter.next();
			assert(e != null);
			prevRunningLen = runningLen;
			runningLen += e.getLength();
			if (runningLen > charIndex)
			{
				targetPe = e;
				break;
			}
			targetPe = null;
		}

		if (targetPe == null && elements.size() != 0)
		{
			targetPe = (ParagraphElement) elements.get(elements.size() - 1);
		}

		return charIndex - prevRunningLen;
	}

	// Return the next element in this paragraph, null if the current element was the last one
	// or was not found, or the first element if the passed in element was null.
	ParagraphElement next(ParagraphElement element)
	{
		ParagraphElement nextPh = null;
		if (element != null)
		{
			for (Iterator iter = elements.iterator(); iter.hasNext();)
			{
				ParagraphElement nxtpe = (ParagraphElement) iter.next();
				// Matching is by identity; if the element is last or absent, null is returned.
				if (nxtpe == element && iter.hasNext())
				{
					nextPh = (ParagraphElement) iter.next();
					break;
				}
			}
		}
		else
		{
			nextPh = (ParagraphElement) elements.get(0);
		}

		return nextPh;
	}

	void removeElement(ParagraphElement element)
	{
		// Matches by identity and removes only the first occurrence: the dependency is dropped,
		// then the element is taken out of the list and disposed.
		if (element == null) return;
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			ParagraphElement pe = (ParagraphElement) iter.next();
			if (pe == element)
			{
				element.removeDependentIfNecessary(this);
				iter.remove();
				element.dispose();
				break;
			}
		}
	}

	void removeAllElements()
	{
		// Removing through the iterator keeps the loop valid while the list shrinks.
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			ParagraphElement pe = (ParagraphElement) iter.next();
			pe.removeDependentIfNecessary(this);
			iter.remove();
			pe.dispose();
		}
	}

	void appendElement(ParagraphElement element)
	{
		// Null is ignored, and no merge with the last element is attempted, unlike addElement.
		if(element != null) { addElementAtEnd(element); }
	}

	int findElementIndex(ParagraphElement element)
	{
		// Identity search; null or an element not in the list gives -1.
		if (element != null)
		{
			int size = elements.size();
			for (int i = 0; i < size; i++)
			{
				ParagraphElement pe =  (ParagraphElement) elements.get(i);
				if (pe == element)
				{
					return i;
				}
			}
		}
		return -1;
	}

	void setFontColour(ParagraphElement element, FontColourProperties fcp, int charSpacing, int start, int end)
			{
				if (element == null) return;
				// A field, or an empty range, gets the new colour and spacing as a whole.
				if (element instanceof FieldElement || start == end)
				{
					element.setFontColour(fcp);
					element.setCharacterSpacing(charSpacing);
					return;
				}

				assert(element instanceof TextElement);
				int index = findElementIndex(element);

				// make everything from 'start' to 'end' a different format
				String val = element.getText();
				String start_val = "";
				String mid_val = "";
				String end_val = "";

				// A negative end means the range runs to the end of the text: with "abcdef" and
				// start 2, the element keeps "ab" and a new "cdef" element with the new colour
				// goes right after it.
				if (end < 0)
				{
					if (start == 0)
					{
						element.setFontColour(fcp);
						element.setCharacterSpacing(charSpacing);
						return;
					}

					start_val = val.substring(0, start);
					mid_val = val.substring(start, val.length());
					end_val = null;
					TextElement pe_end = null;
					if (mid_val.length() > 0)
					{
						pe_end = new TextElement(mid_val, fcp, charSpacing);
					}
					if (start_val.length() > 0)
					{
						((TextElement) element).setText(start_val);
					}
					if (pe_end != null)
					{
						addElementAt(pe_end, index + 1);
					}
					return;
				}

				// With start at or before 0 the range is a prefix: "abcdef" with end 3 puts a new
				// "abc" element with the new colour before the element, which keeps "def".
				if (start <= 0)
				{
					if (end == val.length())
					{
						element.setFontColour(fcp);
						element.setCharacterSpacing(charSpacing);
						return;
					}

					start_val = val.substring(0, end);
					mid_val = val.substring(end, val.length());
					end_val = null;
					TextElement pe_start = null;
					if (start_val.length() > 0) pe_start = new TextElement(start_val, fcp, charSpacing);
					if (mid_val.length() > 0)
					{
						((TextElement) element).setText(mid_val);
					}
					if (pe_start != null) addElementAt(pe_start, index);
					return;
				}

				// Three-way split: "abcdef" with start 2 and end 4 leaves "ab" in the element,
				// inserts "cd" with the new colour at index+1, then "ef" with the element's old
				// colour and flags at index+2.
				TextElement pe_start = null;
				TextElement pe_end = null;

				start_val = val.substring(0, start);
				mid_val = val.substring(start, end);
				end_val = val.substring(end, val.length());
				if (mid_val.length() > 0)
				{
					pe_start = new TextElement(mid_val, fcp, charSpacing);
				}
				if (end_val.length() > 0)
				{
					pe_end = new TextElement(end_val, element.getFontColour(), element.getFlags());
				}
				if (pe_start != null)
				{
					addElementAt(pe_start, index + 1);
				}
				if (pe_end != null)
				{
					addElementAt(pe_end, index + 2);
				}
				if (start_val.length() > 0)
				{
					((TextElement) element).setText(start_val);
				}
			}

	public int getTabStopCount()
	{
		return tabStops.size();
	}

	public TabStop getNthTabStop(int index)
	{
		return tabStops.get(index);
	}

	// start of somewhat hot and hacky support for interactive tab manipulation
	// TODO: remove this code?
	void setNthTabStop(int index, int xOffset, AlignmentType at)
	{
		// Replaces in place without re-sorting, so the new offset must fit between its neighbours
		// to keep the ascending order findTabStop relies on.
		tabStops.set(index, new TabStop(xOffset, at));
	}

	public void addTabStop(AlignmentType at, int xOffset)
	{
		TabStop ts = new TabStop(xOffset, at);

		// find insertion point in the (already-sorted) list
		int index = 0;
		// Inserts before the first stop whose offset is at least xOffset: with stops 360 and 720,
		// adding 720 lands at index 1, in front of the existing 720. Duplicate offsets are
		// allowed.
		for (Iterator iter = tabStops.iterator(); iter.hasNext();)
		{
			TabStop t = (TabStop) iter.next();
			if (t.getXOffset() >= xOffset)
			{
				// done
				break;
			}
			// else keep looking
			index++;
		}
		tabStops.add(index, ts);
	}

	void deleteNthTabStop(int index)
	{
		tabStops.remove(index);
	}
	// end of hot and hacky

	void deleteElement(ParagraphElement elem)
	{
		if (elem == null) return;
		int elemIndex = elements.indexOf(elem);
		if (elemIndex < 0) return;
		// Anything that is not a field is handled as a text element.
		if (elem instanceof FieldElement)
		{
			deleteFieldElement((FieldElement) elem, elemIndex);
		}
		else
		{
			deleteTextElement((TextElement) elem, elemIndex);
		}
	}

	void deleteTextElement(TextElement elem, int elemIndex)
	{
		TextElement pe = (TextElement) elem;
		assert (elements.get(elemIndex) == pe);

		assert pe != null;

		// The last remaining element is emptied instead of removed, so the paragraph keeps at
		// least one element; a removed element is first unregistered so it stops reporting here.
		if (elements.size() > 1)
		{
			pe.removeDependentIfNecessary(this);
			elements.remove(elemIndex);
			pe = null;
		}
		else
		{
			pe.setText("");
		}
	}

	void deleteFieldElement(FieldElement feldElem, int elemIndex)
	{
		assert (elements.get(elemIndex) == feldElem);

		assert feldElem != null;
		feldElem.removeDependentIfNecessary(this);
		elements.remove(elemIndex);

		// If the field was the only element, an empty text element carrying the field's font
		// colour replaces it, so the paragraph is never left without elements.
		if (elements.size() == 0)
		{
			ParagraphElement lastPe = feldElem;
			FontColourProperties fcp = lastPe.getFontColour();
			TextElement te = new TextElement("", fcp, 0);
			addElementAtEnd(te);

		}

		// The report's record of fields in use is invalidated because a field left the paragraph.
		reportDefinition.invalidateFieldsInUse();
	}


	/**
	 * end is inclusive and -1 means through the last character: "abcdef" with start 1 and end 3
	 * becomes "aef", and with end -1 becomes "a". end is clamped to the text length; a field
	 * element is deleted whole.
	 */
	void deleteTextAt(ParagraphElement pe, int start, int end)
	{
		int _end = end;
		ParagraphElement old_pe = pe;

		if (old_pe instanceof FieldElement)
		{
			int elemIndex = elements.indexOf(pe);
			deleteFieldElement((FieldElement) pe, elemIndex);
			return;
		}

		String val = pe.getText();
		String start_val = "";
		String end_val = "";
		if (start > 0)
		{
			start_val = val.substring(0, start);
		}
		if (_end == -1)
		{
			_end = pe.getLength();
			_end = _end - 1;
		}
		if (_end >= 0)
		{
			++_end;
			if (val.length() < _end) _end = val.length();
			end_val = val.substring(_end);
			TextElement text_Pe = ((TextElement) pe);
			text_Pe.setText(start_val + end_val);
		}
	}

	void clearText()
	{
		// Walks from the back so removals never shift the indexes still to be visited; because of
		// the rules in deleteTextElement and deleteFieldElement, a non-empty paragraph ends with
		// one empty text element.
		for (int i = elements.size() - 1; i >= 0; i--)
		{
			deleteElement((ParagraphElement) elements.get(i));
		}
	}

	public VerticalAlignmentType getVerticalAlignment()
	{
		return verticalAlignment;
	}

	public void setVerticalAlignment(VerticalAlignmentType vAlign)
	{
		verticalAlignment = vAlign;
	}
}
