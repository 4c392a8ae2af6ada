/*
 * Lays out every section of one area pair inside a single FormattedAreaObject, which is built in
 * the constructor from the resolved report area and used as the content. A data position is
 * accepted only if it has the same area pair kind and, once content exists, matches the last
 * formatted position. formatSection narrows the width by a start shift, creates the section
 * through the context and applies it to the area object; if the result does not fit, it forces a
 * break or formats again. layoutSections stacks the children and leaves lastHeight and maxHeight,
 * which formatSection later uses as page heights. For HTML output, acceptance is left to the
 * HtmlFormatContext and placing or splitting is refused.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.HtmlFormatContext;
import com.jalrolor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaSection;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarType;

import java.util.ArrayList;

/**
 * Formats the sections of a report area pair into a single <code>FormattedAreaObject</code>.
 */
class PagingSectionFormatter extends SectionFormatter {
	private final FormattedAreaObject areaObject;
	private final AreaCode areaPairKind;

	// page height used after a fixed height object, computed by layoutSections
	private int lastHeight = 0;

	// page height used otherwise, computed by layoutSections
	private int maxHeight = 0;

	public PagingSectionFormatter( FormatterContext context, ObjectFormatParams parameters,
			DataContext dataPosition ) throws FormatException {
		super( context, parameters, 0 );

		// The area pair kind comes from the first position's section. matchesDataPosition later
		// rejects positions of any other kind.
		areaPairKind = dataPosition.getSection().getAreaPairKind();
		Area areaContext = getContext().getAreaContext( areaPairKind );
		AreaSection area = areaContext.getReportArea();
		try {
			area = area.resolveArea( context );
		} catch ( ChangeException ex ) {
			Diagnostics.log( ex );
			throw new FormatException( ex );
		}

		areaObject = new FormattedAreaObject( parameters.previous, parameters.next, areaContext, area );
		// The area object becomes the base content, and getPagedSection and layoutSections depend
		// on that.
		content = areaObject;
	}

	protected boolean matchesDataPosition( DataContext position ) throws FormatException {
		if ( !super.matchesDataPosition( position ) ) {
			return false;
		}

		if ( !position.getSection().getAreaPairKind().equals( areaPairKind ) ) {
			return false;
		}

		// once objects have been formatted, a new position has to match the last one
		if ( container.getChildCount() > 0 ) {
			// Once children exist, a last data position must be found, as the assert requires.
			DataContext lastPosition = container.findLastDataPosition( true );
			CrystalAssert.check( lastPosition != null );

			if ( !position.matches( lastPosition ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets up the layout for the section and formats its objects into it.
	 */
	protected FormattedObject formatSection( DataContext dataPosition, LayoutOutcome output ) throws FormatException {
		pagingEnabled = true;

		// firstSpan is true when the container holds no data position yet, meaning this is the
		// first section formatted.
		boolean firstSpan = container.findFirstDataPosition( true, false ) == null;

		ContainerLayout sectionLayout = buildLayout( dataPosition );

		if ( isPagingEnabled() ) {
			beginPaging();

			// The smaller of the two heights from the last layoutSections is used. For example,
			// lastHeight 1200 and maxHeight 1500 give a page height of 1200.
			if ( lastHeight < maxHeight ) {
				pageHeight = lastHeight;
			} else {
				pageHeight = maxHeight;
			}
			pageSize = getPageSize();
		}

		// The previous object is linked only for a first span that is neither a start position nor
		// at the end of the context.
		boolean paging = firstSpan && !dataPosition.isStart() && !context.isEnd();
		TwipSize availableSize = getAvailableSize( sectionLayout );

		int horizontalOffset = 0;
		try {
			SpecialVarType st = SpecialVarType.HEIGHT;
			SpecialVarField heightVariable;
			heightVariable = getContext().getFieldCollection().getField( st );
			// The HEIGHT special variable is read from the field collection. A ChangeException
			// ends formatting with a FormatException.
			horizontalOffset = context.getFieldValue( heightVariable );

		} catch ( ChangeException e2 ) {
			horizontalOffset = 0;
			throw new FormatException( e2 );
		}

		// the part of that value not taken by the next object shifts the content
		TwipPoint initialState = TwipPoint.ZERO_POSITION;
		boolean keepTogether = params.keepTogether;

		// Example: a value of 900 with a next object 300 high shifts the content 600 to the right.
		// An available width of 5000 then drops to 4400. If the next object is 900 or higher there
		// is no shift, and the width is clamped at 0.
		if ( horizontalOffset > 0 ) {
			int nextOffset = 0;
			if ( params.next != null ) {
				nextOffset = params.next.getHeight();
			}
			int verticalOffset = horizontalOffset - nextOffset;

			if ( verticalOffset > 0 ) {
				initialState = new TwipPoint( verticalOffset, 0 );
			}
		}

		int recalculatedWidth = availableSize.cx;
		if ( initialState.offset > 0 ) {
			recalculatedWidth = recalculatedWidth - initialState.offset;
		}

		if ( recalculatedWidth < 0 ) {
			recalculatedWidth = 0;
		}

		if ( recalculatedWidth != availableSize.cx ) {
			availableSize = new TwipSize( recalculatedWidth, availableSize.cy );
		}

		// With no width left and cutting not allowed, the section must be kept together.
		if ( availableSize.cx == 0 && !params.allowCut ) {
			keepTogether = true;
		}

		// One params object is reused across calls; set resets its formatted flag and its cached
		// size and copy.
		if ( cachedParams == null ) {
			cachedParams = new ObjectFormatParams();
		}
		// The reduced size and keepTogether are used here, and keepTogether also fills the isLast
		// argument. The next state is the section layout.
		cachedParams.set( params.formatter, availableSize, keepTogether, params.leftOffset, params.topOffset, paging ? params.previous : null,
				sectionLayout, params.isKeepTogether() && firstSpan || shouldPage(), params.allowCut, 0, params.pendingObjects,
				keepTogether, params.isFinal );
		SectionBuilder output2 = context.createSection( cachedParams, output );
		if ( output2 != null ) {
			areaObject.applyLayout( output2, initialState );
		}

		if ( output2 != null && isPagingEnabled() ) {
			// Once the result is known, its fixed-height flag decides which of the heights from
			// layoutSections sets the page.
			if ( output2.isFixedHeight() ) {
				pageHeight = lastHeight;
			} else {
				pageHeight = maxHeight;
			}

			pageSize = getPageSize();
			availableSize = getAvailableSize( sectionLayout );

			// if the result does not fit, format again without the adjusted size, or force a break
			if ( !dataPosition.isEnd()
					&& ( output2.getHeight() > availableSize.getHeight() ||
							output.isEmpty() ) ) {
				CrystalAssert.check( !context.hasPendingBreak(), "If paging is ignored, objects should always fit in section" );
				if ( output2.isFixedHeight() || output2.isComplete() ) {
					forceBreak = true;
				} else {
					cachedParams.set(
							params.formatter,
							getAvailableSize( sectionLayout ),
							params.keepTogether,
							params.leftOffset,
							params.topOffset,
							firstSpan && !dataPosition.isStart() ? params.previous : null,
							sectionLayout, params.isKeepTogether() && firstSpan
									|| shouldPage(),
									params.allowCut,
							0, params.pendingObjects,
							params.keepTogether,
							params.isFinal );

					output2 = context.createSection( cachedParams, output );
				}
			}
		}
		return output2;
	}

	private FormattedAreaObject getPagedSection() {
		FormattedAreaObject area = null;
		// Returns null when the content is not an area object.
		if ( content instanceof FormattedAreaObject ) {
			area = ( FormattedAreaObject ) content;
		}
		return area;
	}

	/**
	 * Children are stacked from the top, keeping their x position and adding spacing after the
	 * first one. Drawing objects are skipped. On later passes, children needing a new page are
	 * queued in pendingSections rather than placed.
	 */
	protected void layoutSections( SectionLayoutState state ) {
		state.pendingSections = null;
		state.sectionHeight = 0;
		state.largestHeight = 0;
		state.currentHeight = 0;

		int largestSubSectionWidth = 0;
		boolean hasFixedHeightSection = false;
		int largestSubSectionWidthWithFixedHeightSection = 0;
		int childCount = content.getChildCount();

		for ( int index = 0; index < childCount; index++ ) {
			FormattedObject child = content.getChild( index );
			CrystalAssert.check( child != null );
			if ( child instanceof DrawingObjectFormatter ) {
				continue;
			}

			child.setIncluded( true );

			if ( !state.firstPass && child.needsNewPage() ) {
				// queue the object for the next pass
				if ( state.pendingSections == null ) {
					state.pendingSections = new ArrayList();
				}
				state.pendingSections.add( child );
			} else {
				if ( state.currentHeight > 0 ) {
					state.currentHeight += spacing;
				}

				// keep the horizontal position, stack the object below the previous ones
				TwipPoint start = content.getPosition( child );
				TwipPoint newState = new TwipPoint( start.offset, state.currentHeight );
				content.setPosition( child, newState );

				TwipSize size = child.getSize();
				int endOffset = newState.offset + size.getWidth();
				boolean previousFixedHeight = hasFixedHeightSection;
				hasFixedHeightSection = child.isFixedHeight();

				// Fixed-height children do not advance currentHeight; the bottom of their run is
				// tracked instead. Example with spacing 0: at 1000, a fixed child 400 high sets
				// the run bottom to 1400, and a second fixed child 600 high raises it to 1600. A
				// following non-fixed child 200 high starts at 1000 and moves the height to 1200,
				// which jumps to 1600 if the next child is fixed.
				if ( !hasFixedHeightSection ) {
					state.currentHeight += size.getHeight();

					// an object following a fixed height run starts below that run
					if ( index + 1 < childCount ) {
						if ( content.getChild( index + 1 ).isFixedHeight() && largestSubSectionWidthWithFixedHeightSection > state.currentHeight ) {
							state.currentHeight = largestSubSectionWidthWithFixedHeightSection;
						}
					}

				} else {
					if ( !previousFixedHeight ) {
						largestSubSectionWidthWithFixedHeightSection = state.currentHeight + size.getHeight();
					} else {
						if ( largestSubSectionWidthWithFixedHeightSection < state.currentHeight + size.getHeight() ) {
							largestSubSectionWidthWithFixedHeightSection = state.currentHeight + size.getHeight();
						}
					}

				}

				if ( state.sectionHeight < state.currentHeight ) {
					state.sectionHeight = state.currentHeight;
				}
				int endWidth = endOffset;
				// largestHeight keeps the largest right edge. When cutting is not allowed, that
				// edge is clipped to the available width.
				if ( !params.allowCut && endWidth > params.getWidth() ) {
					endWidth = params.getWidth();
				}
				if ( state.largestHeight < endWidth ) {
					state.largestHeight = endWidth;
				}
			}
		}

		// The section index receives the stacked height before any fixed-run bottom raises it.
		getPagedSection().setSectionIndex( state.sectionHeight );

		if ( state.sectionHeight <= largestSubSectionWidthWithFixedHeightSection ) {
			state.sectionHeight = largestSubSectionWidthWithFixedHeightSection;
		}

		// lastHeight is raised to the run bottom only when the last placed child is not fixed
		// height. maxHeight always stays at the stacked height.
		if ( isPagingEnabled() ) {
			lastHeight = state.currentHeight;
			maxHeight = state.currentHeight;

			if ( !hasFixedHeightSection && largestSubSectionWidthWithFixedHeightSection > state.currentHeight ) {
				lastHeight = largestSubSectionWidthWithFixedHeightSection;
			}
		}
	}

	/**
	 * Always false for paging sections
	 */
	protected boolean shouldPage() {
		return false;
	}

	protected TwipSize getPageSize() {
		// When layout info is set, the page uses the available width and the formatting section's
		// page height. A DataEngineException asserts and falls back to the base size.
		if ( context.getLayoutInfo().isSet() ) {
			Section formatting = null;
			try {
				formatting = context.getFormatting();
			} catch ( DataEngineException e ) {
				CrystalAssert.check( false );
				return super.getPageSize();
			}

			int pageHeight = formatting.getPageHeight();
			TwipSize rval = new TwipSize( params.getWidth(), pageHeight );
			return rval;
		} else {
			return super.getPageSize();
		}
	}

	protected boolean acceptsData( DataContext position ) {
		// isHtml has confirmed the formatter type, so the cast cannot fail.
		if ( params.isHtml() ) {
			return ( ( HtmlFormatContext ) params.formatter ).accepts( position.getSection() );
		}
		return super.acceptsData( position );
	}

	protected boolean canPlace( FormattedObject object ) {
		if ( params.isHtml() ) {
			return false;
		}
		return super.canPlace( object );
	}

	protected boolean canSplit( FormattedObject object ) {
		if ( params.isHtml() ) {
			return false;
		}
		return super.canSplit( object );
	}
}
