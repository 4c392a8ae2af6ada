package com.dranetor.jakarta.poi.poifs.filesystem;

import com.dranetor.jakarta.poi.poifs.dev.POIFSViewable;
import org.apache.poi.poifs.property.DocumentProperty;
import org.apache.poi.poifs.property.Property;
import org.apache.poi.poifs.storage.BlockWritable;
import org.apache.poi.poifs.storage.DocumentBlock;
import org.apache.poi.poifs.storage.ListManagedBlock;
import org.apache.poi.poifs.storage.RawDataBlock;
import org.apache.poi.poifs.storage.SmallDocumentBlock;
import org.apache.poi.util.HexDump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A document of a POIFS file system, held either in small blocks
 * or in big blocks.
 */

public class POIFSDocument implements BATManaged, BlockWritable, POIFSViewable
{

	// small block store
	private class SmallBlockStore
	{
		// if listener == null, it's a simple array of writable
		// blocks. Otherwise, the array starts out empty,
		// and size tells us how much data is contained in the
		// listener
		private SmallDocumentBlock[] blocks;



		// For lazy insertion
		private POIFSDocumentPath path;
		private String			   name;
		private int				   size;
		private POIFSWriterListener	 listener;



		// Constructor for pre-existing document
		SmallBlockStore(Object[] blockArray)
		{
			// Array-backed mode. listener stays null and size is -1, so hasData depends only on
			// the array length. Each element must be a SmallDocumentBlock or the cast throws
			// ClassCastException.
			this.blocks =
			  new SmallDocumentBlock[ blockArray.length ];

			for ( int k = 0; k < blocks.length; k++ )
			{
				blocks[ k ] = (SmallDocumentBlock)blockArray[ k ];
			}
			this.path = null;
			this.name = null;
			this.size = -1;
			this.listener = null;
		}



		// Constructor for document being created via POIFSWriterListener
		SmallBlockStore(POIFSDocumentPath path, String name, int size,
						 POIFSWriterListener listener)
		{
			// Listener mode. The array starts empty, and each getBlocks call asks the listener for
			// the data and rebuilds the array.
			this.blocks = new SmallDocumentBlock[ 0 ];
			this.path = path;
			this.name = name;
			this.size = size;
			this.listener = listener;
		}



		// is there data to be written
		boolean hasData()
		{
			// A listener-backed store counts as having data even while its array is still empty.
			return (blocks.length > 0) || (listener != null);
		}



		// return BlockWritable instances, creating them if needed
		BlockWritable[] getBlocks()
		{
			if ( hasData() )
			{
				if ( listener != null )
				{
					// The listener is given size as the document length. fromBytes then splits
					// whatever it wrote into small blocks. This runs on every call and replaces
					// the previous array.
					ByteArrayOutputStream  stream = new
					 ByteArrayOutputStream(size);
					DocumentOutputStream	  nstream = new
					 DocumentOutputStream(stream, size);

					// write the data using the listener
					listener
					  .processPOIFSWriterEvent(new POIFSWriterEvent(nstream, path, name,
																			size));

					// set up the blocks
					byte[] data = stream.toByteArray();

					blocks = SmallDocumentBlock.fromBytes(data,
																				size);
				}
			}
			return blocks;
		}
	}

	// big block store


	private class DocumentBlockStore
	{
		// if listener == null, it's a simple array of writable
		// blocks. Otherwise, the array starts out empty,
		// and size tells us how much data is contained in the
		// listener
		private DocumentBlock[] blocks;



		// For lazy insertion
		private POIFSDocumentPath path;
		private String			   name;
		private int				   size;
		private POIFSWriterListener	 listener;



		// Constructor for pre-existing document
		DocumentBlockStore(Object[] blockArray)
		  throws IOException
		{
			this.blocks =
			  new DocumentBlock[ blockArray.length ];

			for ( int j = 0; j < blocks.length; j++ )
			{
				// Blocks read from a file arrive as RawDataBlock and are wrapped. DocumentBlocks
				// are kept as they are. Anything else throws ClassCastException.
				if ( blockArray[ j ] instanceof DocumentBlock )
				{
					blocks[ j ] = (DocumentBlock)blockArray[ j ];
				}
				else
				{
					blocks[ j ] =
					  new DocumentBlock((RawDataBlock)blockArray[ j ]);
				}
			}
			this.path = null;
			this.name = null;
			this.size = -1;
			this.listener = null;
		}



		// Constructor for document being created via POIFSWriterListener
		DocumentBlockStore(POIFSDocumentPath path, String name, int size,
						POIFSWriterListener listener)
		{
			this.blocks = new DocumentBlock[ 0 ];
			this.path = path;
			this.name = name;
			this.size = size;
			this.listener = listener;
		}



		// is there data to be written
		boolean hasData()
		{
			return (blocks.length > 0) || (listener != null);
		}



		// return BlockWritable instances, creating them if needed
		DocumentBlock[] getBlocks()
		{
			if ( hasData() )
			{
				if ( listener != null )
				{
					ByteArrayOutputStream  stream = new
					 ByteArrayOutputStream(size);
					DocumentOutputStream	  nstream = new
					 DocumentOutputStream(stream, size);

					// write the data using the listener
					listener
					  .processPOIFSWriterEvent(new POIFSWriterEvent(nstream, path, name,
																			size));

					// set up the blocks
					byte[] data = stream.toByteArray();

					blocks =
					  DocumentBlock.fromBytes(data, size);
				}
			}
			return blocks;
		}



		void writeTo(OutputStream stream)
		  throws IOException
		{
			if ( hasData() )
			{
				if ( listener != null )
				{
					// Listener mode streams straight to the output without building blocks. It
					// then pads with the fill byte to whole 512-byte blocks, so size 1000 is
					// padded to 1024 bytes.
					DocumentOutputStream  nstream = new
					 DocumentOutputStream(stream, size);

					// write the data using the listener
					listener
					  .processPOIFSWriterEvent(new POIFSWriterEvent(nstream, path, name,
																			size));

					// pad the rest of the last 512-byte block
					nstream.writeFiller(countBlocks()
																								* 512, DocumentBlock
																								  .getFillByte());
				}
				else
				{
					for ( int i = 0; i < blocks.length; i++ )
					{
						blocks[ i ].writeTo(stream);
					}
				}
			}
		}



		// how many 512-byte blocks?
		int countBlocks()
		{
			int rval = 0;

			if ( hasData() )
			{
				if ( listener != null )
				{
					// Rounds up: size 1000 gives (1000 + 511) / 512 = 2 blocks, and size 512 gives
					// 1. Array mode just counts the stored blocks.
					rval =
					  (size +
												   512 - 1) /
					  512;
				}
				else
				{
					rval = blocks.length;
				}
			}
			return rval;
		}
	}

	private DocumentProperty documentProperty;

	// block stores
	private SmallBlockStore				smallStore;
	private DocumentBlockStore			bigStore;


	// Document size
	protected int size;



	/**
	 * create a document without any blocks
	 *
	 * @param name the name of the POIFSDocument
	 * @param size the actual length of the POIFSDocument
	 */
	public POIFSDocument(String name, int size)
	  throws IOException
	{
		this.size = size;
		bigStore = new DocumentBlockStore(new RawDataBlock[ 0 ]);
		documentProperty = new DocumentProperty(name,
																						this.size);
		smallStore = new SmallBlockStore(new
																						BlockWritable[ 0 ]);
		documentProperty.setDocument(this);
	}



	/**
	 * create a document from big blocks
	 *
	 * @param name the name of the POIFSDocument
	 * @param blocks the big blocks making up the POIFSDocument
	 * @param size the actual length of the POIFSDocument
	 */
	public POIFSDocument(String name, RawDataBlock[] blocks,
						   int size)
	  throws IOException
	{
		this.size = size;
		bigStore = new DocumentBlockStore(blocks);
		documentProperty = new DocumentProperty(name,
																						this.size);
		smallStore = new SmallBlockStore(new
																						BlockWritable[ 0 ]);
		documentProperty.setDocument(this);
	}



	/**
	 * create a document from small blocks
	 *
	 * @param name the name of the POIFSDocument
	 * @param blocks the small blocks making up the POIFSDocument
	 * @param size the actual length of the POIFSDocument
	 */
	public POIFSDocument(String name, SmallDocumentBlock[] blocks,
						   int size)
	{
		this.size = size;
		try
		{
			// The array is empty, so the store's loop never runs and no block is converted here.
			bigStore = new
			   DocumentBlockStore(new RawDataBlock[ 0 ]);
		}
		catch ( IOException ignored )
		{
		}
		documentProperty = new DocumentProperty(name,
																						this.size);
		smallStore = new SmallBlockStore(blocks);
		documentProperty.setDocument(this);
	}



	/**
	 * create a document from blocks. Note that the type of
	 * the array must be either RawDataBlock[] or SmallDocumentBlock[]
	 *
	 * @param name the name of the POIFSDocument
	 * @param blocks the blocks making up the POIFSDocument
	 * @param size the actual length of the POIFSDocument
	 */
	public POIFSDocument(String name, ListManagedBlock[] blocks,
						   int size)
	  throws IOException
	{
		this.size = size;
		documentProperty = new DocumentProperty(name,
																						this.size);
		documentProperty.setDocument(this);
		// Property.isSmall picks the store. Small sizes need SmallDocumentBlocks in blocks; larger
		// sizes need RawDataBlocks or DocumentBlocks, since each store casts its elements.
		if ( Property.isSmall(this.size) )
		{
			bigStore = new DocumentBlockStore(
			  new
			  RawDataBlock [ 0 ]);
			smallStore = new SmallBlockStore(blocks);
		}
		else
		{
			bigStore = new DocumentBlockStore(blocks);
			smallStore = new SmallBlockStore(new
																						BlockWritable[ 0 ]);
		}
	}



	/**
	 * constructor
	 *
	 * @param name the name of the POIFSDocument
	 * @param stream the InputStream we read data from
	 */
	public POIFSDocument(String name, InputStream stream)
	  throws IOException
	{

		// We need to record the size
		List blocks = new ArrayList();

		// Blocks are read until one comes back partly filled, which ends the document. Example:
		// 700 bytes give a full 512-byte block and a 188-byte block, for a size of 700. A block
		// with no bytes is not kept.
		this.size = 0;
		while (true)
		{
			DocumentBlock block = new DocumentBlock(stream);
			int blockSize = block.size();

			if ( blockSize > 0 )
			{
				blocks.add(block);

				this.size += blockSize;
			}
			if ( block.partiallyRead() )
			{
				break;
			}
		}

		DocumentBlock[] bigBlocks = (DocumentBlock[])
		  blocks.toArray(new DocumentBlock[]
																								{ });

		bigStore = new DocumentBlockStore(bigBlocks);
		documentProperty = new DocumentProperty(name,
																						this.size);
		documentProperty.setDocument(this);
		// For small documents the big blocks are repacked into small blocks and the big store is
		// emptied, so only one store holds the data.
		if ( documentProperty.shouldUseSmallBlocks() )
		{
			smallStore = new SmallBlockStore(
			  SmallDocumentBlock.fromDocumentBlocks(bigBlocks, this.size));
			bigStore = new DocumentBlockStore(new
																						DocumentBlock [ 0 ]);
		}
		else
		{
			smallStore = new SmallBlockStore(new
																						BlockWritable[ 0 ]);
		}
	}



	/**
	 * create a POIFSDocument from the data made available through
	 * a POIFSWriterListener
	 *
	 * @param name the name of the POIFSDocument
	 * @param size the size of the POIFSDocument
	 * @param path the path describing the document's position
	 * @param writer the writer who will provide the document data
	 */
	public POIFSDocument(String name, int size,
						   POIFSDocumentPath path,
						   POIFSWriterListener writer)
	  throws IOException
	{
		this.size = size;
		documentProperty = new DocumentProperty(name,
																						this.size);
		documentProperty.setDocument(this);
		// The same size test decides which store gets the listener; the other store is created
		// empty.
		if ( documentProperty.shouldUseSmallBlocks() )
		{
			smallStore = new SmallBlockStore(path,
																					 name, size, writer);
			bigStore = new DocumentBlockStore(new
											  DocumentBlock[ 0 ]);
		}
		else
		{
			smallStore = new SmallBlockStore(new
																						BlockWritable[ 0 ]);
			bigStore = new DocumentBlockStore(path,
																						name, size, writer);
		}
	}



	/**
	 * Get the array of BlockWritable instances from the
	 * SmallBlockStore
	 *
	 * @return the array of BlockWritable instances
	 */
	public BlockWritable[] getBlocks()
	{
		// Returns only the small-store blocks; big blocks go out through writeTo.
		return smallStore.getBlocks();
	}



	/**
	 * @return the size of the document
	 */
	public int getSize()
	{
		return this.size;
	}



	/**
	 * read data from the POIFSDocument into a sequence of bytes
	 *
	 * @param buffer the byte array into which data is to be read
	 * @param offset the offset into the the byte array at which data
	 *	   should be read into
	 */
	protected void writeBlocks(byte[] buffer, int offset)
	{
		// This must make the same small-or-big choice as the constructors, or it reads the empty
		// store.
		if ( documentProperty.shouldUseSmallBlocks() )
		{
			SmallDocumentBlock.read(smallStore.getBlocks(),
																				buffer, offset);
		}
		else
		{
			DocumentBlock.read(bigStore.getBlocks(),
																	  buffer, offset);
		}
	}



	/**
	 * Get the corresponding Property
	 *
	 * @return DocumentProperty
	 */
	protected DocumentProperty getDocumentProperty()
	{
		return documentProperty;
	}



	/**
	 * Writes only the big store, and countBlocks counts only big blocks. A small document writes
	 * nothing here and counts 0, because its blocks go out through getBlocks.
	 */
	public void writeTo(OutputStream stream)
	  throws IOException

	{

		// if it's a big document, let the big store take care of it
		bigStore.writeTo(stream);
	}



	// number of big blocks
	public int countBlocks()
	{

		// if it's a big block, let the big block store count its blocks
		return bigStore.countBlocks();
	}



	public void setSize(int size)
	{
		// Only the property's size changes. getSize keeps returning the size given at
		// construction.
		documentProperty.setSize(size);
	}



	/* ********** START implementation of POIFSViewable ********** */
	public Object[] getViewableArray()
	{
		String result = "<NO DATA>";

		try
		{
			ByteArrayOutputStream output =
			 new ByteArrayOutputStream();

			// The big store takes precedence. A listener-backed store calls its listener again to
			// produce the dump.
			if ( bigStore.hasData() )
			{
				BlockWritable[] blocks = bigStore.getBlocks();

				for ( int j = 0; j < blocks.length; j++ )
				{
					blocks[ j ].writeTo(output);
				}
			}
			else if ( smallStore.hasData() )
			{
				BlockWritable[] blocks = smallStore.getBlocks();

				for ( int j = 0; j < blocks.length; j++ )
				{
					blocks[ j ].writeTo(output);
				}
			}
			else
			{
				output = null;
			}
			if ( output != null )
			{
				byte[] data = output.toByteArray();

				// Blocks are padded to whole blocks, so the dump is cut to the property size. For
				// example, 700 bytes held in two 512-byte blocks give 1024 bytes, which are
				// trimmed to 700.
				if ( data.length > documentProperty.getSize() )
				{
					byte[] copy = new byte[ documentProperty.getSize() ];

					System.arraycopy(data, 0, copy, 0, copy.length);
					data = copy;
				}
				output = new ByteArrayOutputStream();
				HexDump.dump(data, ( long )0, output, 0);
				result = output.toString();
			}
		}
		catch ( IOException e )
		{
			result = e.getMessage();
		}
		return new Object[] { result, };
	}



	public boolean preferArray()
	{
		return true;
	}



	public Iterator<Object> getViewableIterator()
	{
		return Collections.emptyList().iterator();
	}



	public String getShortDescription()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append("Document: \"").append(documentProperty.getName())
		  .append("\"");
		buffer.append(" size = ").append(getSize());
		return buffer.toString();
	}
	/* **********  END  implementation of POIFSViewable ********** */
}
