package com.dranetor.reports.formatter.formatter.paginator;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.performancemonitoring.OptimizationMonitor;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * La caché de páginas formateadas.
 *
 */
public class FormattedPageCache
{

    
	/** Número máximo de páginas que se almacenan como mucho. */
	protected int maxPages = 5;
    
	/** 
	 * Lista de elementos para seguir el algoritmo LRU (Least Recently Used).
	 * <p>Las entradas las almacenamos por el número de página a partir del que empieza la secuencia.</p> 
	 */
	protected LinkedList<PageSequence> entries = new LinkedList<PageSequence>();
    
	/** La primera página de todas. */
	protected PageSequence firstPageEntry = null;
    
	/** La última página. Disctinta de la primera. */
	protected PageSequence lastPageEntry = null;
    
    private final OptimizationMonitor optimizationMonitor;

	/**
	   * Crear la caché con el número máximo de páginas a almacenar.
	   *
	   * @param maxNPagesInCache número máximo de páginas a almacenar (mayor o igual a 2 + 1 del meido).
	   */
	public FormattedPageCache(int maxNPagesInCache, OptimizationMonitor optimizationMonitor)
	{
		super();
		this.maxPages = maxNPagesInCache;
        this.optimizationMonitor = optimizationMonitor;
		// Values below 3 are raised to 3 after the assert, leaving at least one list slot besides
		// the first and last sequences.
		if (maxNPagesInCache < 3)
		{
			CrystalAssert.ASSERT(false, "maxNPagesInCache < 3");
			this.maxPages = 3;
		}
	}
	/**
	   * Añadir una página a la caché deformatedPages.
	   *
	   * @param formattedPage página a añadir.
	   */
	public void addPage(FormattedPage formattedPage)
	{
		if (formattedPage == null)
		{
			CrystalAssert.ASSERT(false, "formattedPage == null");
			return;
		}
		// Primero obtenemos el número real de la página.
		int pageN = formattedPage.getPageCount();
		CrystalAssert.ASSERT(pageN > 0, "Failed Assert: pageN > 0");
		// Primera página - se crea si no existe.
		if (pageN == 1)
		{
			if (this.firstPageEntry == null)
				this.firstPageEntry = new PageSequence(formattedPage);
			else
				this.firstPageEntry.addPage(formattedPage);
		}
		// Si es página anterior a la última (pero no es la primera) comprobamos la lista.
		else if (this.lastPageEntry != null && pageN <= lastPageEntry.getFirstPageNumber())
		{
			// En la lista de LRU el último elemento es el más marginal
			if (this.lastPageEntry != null && pageN == this.lastPageEntry.getFirstPageNumber())
			{
				this.lastPageEntry.addPage(formattedPage);
			}
			else
			{
				// No, esta no es, miramos en la lista.
				PageSequence entry = this.findEntry(formattedPage.getPageCount());
				if (entry != null)
				{
					// Sí, esta es.
					entry.addPage(formattedPage);
				}
				else // bueno, es otra entrada nueva que todavía no está en la lista.
				{
					// Creamos la nueva entrada, claro.
					PageSequence newEntry = new PageSequence(formattedPage);
					((LinkedList) this.entries).addFirst(newEntry);
					// Si no caben ya más, borramos la última.
					if(this.entries.size() > this.maxPages - 2)
						this.entries.removeLast();
				}
			}
		} // last page
		else
		{
			// La anterior pasa a la lista.
			PageSequence oldLastEntry = this.lastPageEntry;
			// A page after the current last sequence starts a new last sequence. The previous one
			// moves to the list.
			this.lastPageEntry = new PageSequence(formattedPage);
			if (oldLastEntry != null)
			{
				CrystalAssert.ASSERT(this.findEntry(oldLastEntry.getFirstPageNumber()) == null, "Failed Assert: findEntryInList (oldLastEntry.getPageNumber()) == null");
				((LinkedList) this.entries).addFirst(oldLastEntry);
				if(this.entries.size() > this.maxPages - 2)
					this.entries.removeLast();
			}
		}
	}
    
	/**
	 * Linear search by first page number. A match is moved to the front, so lookups alone refresh
	 * the LRU order.
	 */
	private PageSequence findEntry(int firstPageN)
	{
		ListIterator iterator = entries.listIterator();
		while(iterator.hasNext())
		{
			PageSequence entry = (PageSequence) iterator.next();
			assert entry != null;
			if (entry.getFirstPageNumber() == firstPageN)
			{
				// LRU. Metemos esta la más importante.
				iterator.remove();
				((LinkedList) this.entries).addFirst(entry);
				return entry;
			}
		}
		return null;
	}
    
	public FormattedPage getPage(int pageN)
	{
		return this.findPage(pageN, 1);
	}
	public FormattedPage findPage(int verticalPageCount, int pageCount2)
	{
		// Page numbers below 1 return null without recording a hit or miss.
		if (verticalPageCount < 1)
		{
			CrystalAssert.ASSERT(false, "verticalPageN < 1");
			return null;
		}
		FormattedPage formattedPage = null;
		if (verticalPageCount == 1)
		{
			if (this.firstPageEntry != null)
			{
				formattedPage = this.firstPageEntry.getPage(pageCount2);
			}
		}
		else
		{
			if (lastPageEntry != null && verticalPageCount == lastPageEntry.getFirstPageNumber())
				formattedPage = lastPageEntry.getPage(pageCount2);
			else
			{
				// No, esta no es, miramos en la lista.
				PageSequence entry = findEntry(verticalPageCount);
				if (entry != null)
					formattedPage = entry.getPage(pageCount2);
			}
		}
        // Every lookup of a valid page number records exactly one hit or miss.
        if (formattedPage != null)
        {
            optimizationMonitor.recordHit(EngineOptimization.FORMATTED_PAGE_CACHE);
        }
        else
        {
            optimizationMonitor.recordMiss(EngineOptimization.FORMATTED_PAGE_CACHE);
        }
        
		return formattedPage;
	}
    
	/**
	   * Vaciar la memoria caché, dejar todo limpio.
	   */
	public void clear()
	{
		// Keeps maxPages and the monitor.
		this.entries.clear();
		this.firstPageEntry = null;
		this.lastPageEntry = null;
	}

}
