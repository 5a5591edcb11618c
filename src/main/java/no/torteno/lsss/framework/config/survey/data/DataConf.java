package no.torteno.lsss.framework.config.survey.data;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;
import no.torteno.lsss.framework.packages.LsssAction;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileInfo;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.logging.Log;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.gui.ConfigurableGUI;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.range.DefaultRange;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.svg.SvgIcon;

import org.jspecify.annotations.Nullable;

/**
 * The data files of a survey for one instrument: the folders they are in, the files listed there, the
 * time range selected (the files that overlap it are opened), and whether raw or processed files are used.
 */
public abstract class DataConf extends ConfigurationUnit {

	private final DataSetManager dataSetManager;
	private final SegmentHandleFactory segmentHandleFactory;
	private final List<SurveyDirectoryParameter> directories = new CopyOnWriteArrayList<>();
	public final BooleanParameter useProcessedData = new BooleanParameter(
			new Name("UseProcessedData", "Use processed data"), false);
	private final ArgChangeManager<Range<Long>> ntDateSelectionChanges = new ArgChangeManager<>();
	private final ChangeManager fileTableChanges = new ChangeManager();
	private final Map<SegmentHandle, Range<Long>> times = new ConcurrentHashMap<>();
	private volatile List<SegmentHandle> rawHandles = List.of();
	private volatile List<SegmentHandle> processedHandles = List.of();
	private volatile @Nullable Range<Long> selectedNTDateRange;
	private volatile @Nullable DataSetLoader installed;
	private final FileTableModel tableModel = new FileTableModel();
	private final JTable table = new JTable(tableModel);

	protected DataConf(FeaturePlugin plugin, Name name, DataSetManager dataSetManager,
			SegmentHandleFactory segmentHandleFactory) {
		super(plugin, name, "The data files of " + name.displayName());
		this.dataSetManager = dataSetManager;
		this.segmentHandleFactory = segmentHandleFactory;
	}

	protected DataConf(LSSS lsss, Name name, DataSetManager dataSetManager, SegmentHandleFactory segmentHandleFactory) {
		super(lsss, name, "The data files of " + name.displayName());
		this.dataSetManager = dataSetManager;
		this.segmentHandleFactory = segmentHandleFactory;
	}

	public DataSetManager getDataSetManager() {
		return dataSetManager;
	}

	public SegmentHandleFactory getSegmentHandleFactory() {
		return segmentHandleFactory;
	}

	public DataFileSet getDataFileSet(DataType type) {
		return dataSetManager.getDataFileSet(type);
	}

	public abstract SurveyDirectoryParameter getRawDir();

	public abstract @Nullable SurveyDirectoryParameter getProcessedDir();

	/** The folders that preprocessing writes to. */
	public abstract List<SurveyDirectoryParameter> getAllPreprocessingTargetDirs();

	/** The action that starts preprocessing of the selected files, or null if there is none. */
	public @Nullable LsssAction getStartPreprocessingAction() {
		return null;
	}

	protected abstract SvgIcon getDataSetToggleButtonIcon();

	protected abstract String getDataSetToggleButtonTooltip();

	/** Adds a folder of the data; the files are listed again when it changes. */
	protected void addDataFileDirectoryParameter(SurveyDirectoryParameter parameter) {
		directories.add(parameter);
		parameter.subscribe(_ -> refresh());
	}

	public List<SurveyDirectoryParameter> getAllDirectoryParameters() {
		return List.copyOf(directories);
	}

	/** The folder parameter of {@code subDir}. */
	public SurveyDirectoryParameter getDir(SubDir subDir) {
		return directories.stream().filter(d -> d.getSubDir().equals(subDir)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No folder " + subDir.dirName() + " in " + this));
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(useProcessedData);
	}

	public DataType getSelectedDataType() {
		return useProcessedData.getBooleanValue() ? DataType.PROCESSED : DataType.RAW;
	}

	public void setSelectDataType(DataType type) {
		useProcessedData.setBooleanValue(type == DataType.PROCESSED);
	}

	@Override
	public void setup() {
		super.setup();
		refresh();
	}

	/** Lists the files of the folders again. */
	public void refresh() {
		rawHandles = createSegmentHandles(getRawDir().getFile()).segmentHandles();
		SurveyDirectoryParameter processed = getProcessedDir();
		processedHandles = processed == null ? List.of() : createSegmentHandles(processed.getFile()).segmentHandles();
		updateTableModel();
		fileTableChanges.notifyListeners();
	}

	/** Lists the data files in {@code dir}; none if it is null or missing. */
	protected Segments createSegmentHandles(@Nullable Path dir) {
		if (dir == null || !Files.isDirectory(dir))
			return new Segments(List.of());
		try (Stream<Path> files = Files.list(dir)) {
			List<FileInfo> infos = files.sorted().map(FileInfo::of).toList();
			return new Segments(segmentHandleFactory.createSegmentHandles(infos, new AsyncHandle()));
		} catch (IOException ex) {
			Log.global.warning("Could not list " + dir + ": " + ex);
			return new Segments(List.of());
		}
	}

	/** The files of {@code type}: all of them, or those that overlap the selected time range. */
	public List<SegmentHandle> getSelectedSegmentHandles(DataType type, boolean all) {
		List<SegmentHandle> handles = type == DataType.RAW ? rawHandles : processedHandles;
		Range<Long> range = selectedNTDateRange;
		if (all || range == null)
			return handles;
		return handles.stream().filter(h -> overlaps(getNTDateRange(h), range)).toList();
	}

	/** The selected files of each folder; subclasses add the files of their other folders. */
	public List<FileSelection> getFileSelections() {
		List<FileSelection> selections = new ArrayList<>();
		selections.add(new FileSelection(getRawDir(), getSelectedSegmentHandles(DataType.RAW, false)));
		SurveyDirectoryParameter processed = getProcessedDir();
		if (processed != null)
			selections.add(new FileSelection(processed, getSelectedSegmentHandles(DataType.PROCESSED, false)));
		return selections;
	}

	/** The time range of a file [NT date], read once; empty if the file cannot be read. */
	public Range<Long> getNTDateRange(SegmentHandle handle) {
		return times.computeIfAbsent(handle, h -> {
			try {
				PingRange pings = h.createSegmentInfo().pingRange();
				return new DefaultRange<>(pings.begin().getNTDate(), pings.end().getNTDate());
			} catch (IOException ex) {
				Log.global.warning("Could not read " + h + ": " + ex);
				return new DefaultRange<>(0L, 0L);
			}
		});
	}

	private static boolean overlaps(Range<Long> a, Range<Long> b) {
		return a.begin() <= b.end() && b.begin() <= a.end();
	}

	/** Selects the files that overlap {@code range} [NT date]. */
	public void selectNTDateRange(Range<Long> range) {
		selectedNTDateRange = range;
		updateTableModel();
		ntDateSelectionChanges.notifyListeners(range);
	}

	/** The selected time range [NT date]; until one is selected, that of all the files listed (empty if none). */
	public Range<Long> getSelectedNTDateRange() {
		Range<Long> range = selectedNTDateRange;
		if (range != null)
			return range;
		List<Range<Long>> all = getSelectedSegmentHandles(getSelectedDataType(), true).stream().map(this::getNTDateRange).toList();
		return new DefaultRange<>(all.stream().mapToLong(Range::begin).min().orElse(0L), all.stream().mapToLong(Range::end).max().orElse(0L));
	}

	public ArgChangeManager<Range<Long>> getNTDateSelectionChangeManager() {
		return ntDateSelectionChanges;
	}

	/** Tells when the files listed change. */
	public ChangeManager getFileTableChangeManager() {
		return fileTableChanges;
	}

	public JTable getDataFileTable() {
		return table;
	}

	public void updateTableModel() {
		SwingUtilities.invokeLater(tableModel::fireTableDataChanged);
	}

	/** Whether the editor of this unit is on screen. */
	public boolean isShowing() {
		return table.isShowing();
	}

	public Component getReferenceComponent() {
		return getLSSS().getReferenceComponent();
	}

	@Override
	public boolean prepareApply() {
		if (!super.prepareApply())
			return false;
		if (!getCheckCompatibility())
			return true;
		long formats = getSelectedSegmentHandles(getSelectedDataType(), false).stream().map(Object::getClass)
				.distinct().count();
		if (formats > 1) {
			JOptionPane.showMessageDialog(getReferenceComponent(),
					"The selected files of " + getDisplayName() + " are of different formats.");
			return false;
		}
		return true;
	}

	/** Whether the files selected differ from those open. */
	protected boolean isDataSetChanged() {
		DataSetLoader open = installed;
		return open == null || !open.getSegmentHandles(DataType.RAW).equals(getSelectedSegmentHandles(DataType.RAW, false))
				|| !open.getSegmentHandles(DataType.PROCESSED)
						.equals(getSelectedSegmentHandles(DataType.PROCESSED, false));
	}

	/**
	 * Opens the selected files, or switches between raw and processed files, before the sub-units (the data of
	 * the plugins, which is placed beside these files).
	 */
	@Override
	public void apply() {
		if (isDataSetChanged()) {
			DataSetLoader loader = new DataSetLoader(Map.of(DataType.RAW, getSelectedSegmentHandles(DataType.RAW, false),
					DataType.PROCESSED, getSelectedSegmentHandles(DataType.PROCESSED, false)));
			installed = loader;
			installNewDataFiles(loader, getSelectedDataType());
		} else {
			updateSelectedDataFiles(getSelectedDataType());
		}
		super.apply();
	}

	protected void updateSelectedDataFiles(DataType type) {
		dataSetManager.updateSelectedDataFiles(type);
	}

	protected void installNewDataFiles(DataSetLoader dataSetLoader, DataType type) {
		dataSetManager.installNewDataFiles(dataSetLoader, type);
	}

	/** Whether the selected files must be of one format. */
	protected boolean getCheckCompatibility() {
		return true;
	}

	/** Lists the files again, as preprocessing in the background may have written new ones. */
	protected void checkForUpdatesFromKoronaRelay(boolean mustHaveUpdate) {
		refresh();
	}

	/** Tells which EK60 files lack their index file. */
	protected void onMissingIdxFileButtonPress(JComponent parent, Collection<? extends SegmentHandle> files) {
		List<String> missing = EK60Utils.getEK60WithMissingIdx(files).map(SegmentHandle::getDisplayName).toList();
		if (!missing.isEmpty())
			JOptionPane.showMessageDialog(parent, "These files have no index file:\n" + String.join("\n", missing));
	}

	@Override
	public JComponent createEditor() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new ConfigurableGUI().createComponent(new ParameterCollection(getAllDirectoryParameters())),
				BorderLayout.NORTH);
		panel.add(new JScrollPane(table));
		JPanel buttons = new JPanel();
		JToggleButton processed = getDataSetToggleButtonIcon().on(new JToggleButton());
		processed.setSelected(useProcessedData.getBooleanValue());
		processed.setToolTipText(getDataSetToggleButtonTooltip());
		processed.addActionListener(e -> {
			useProcessedData.setBooleanValue(processed.isSelected());
			updateTableModel();
		});
		buttons.add(processed);
		JButton missingIdx = new JButton("Missing index files...");
		missingIdx.addActionListener(e -> onMissingIdxFileButtonPress(panel, rawHandles));
		buttons.add(missingIdx);
		JButton update = new JButton("Refresh");
		update.addActionListener(e -> checkForUpdatesFromKoronaRelay(false));
		buttons.add(update);
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}

	/** The data files listed in a folder. */
	public record Segments(List<SegmentHandle> segmentHandles) {
	}

	/** The selected files of one folder. */
	public record FileSelection(SurveyDirectoryParameter dir, List<SegmentHandle> segmentHandles) {
	}

	/** The folder of the raw data files. */
	public static class RawDataDirParameter extends SurveyDirectoryParameter {

		public RawDataDirParameter(DataConf dataConf, String description, SubDir subDir, LSSS lsss) {
			super(description, subDir, lsss);
		}

		@Override
		public List<FileFilter> getFileFilters() {
			return getLSSS().getKorona().getDataFormatManager().getFileFilters();
		}
	}

	/** The folder that preprocessing writes its processed data files to. */
	public static class ProcessedDataDirParameter extends SurveyDirectoryParameter {

		public ProcessedDataDirParameter(DataConf dataConf, String description, SubDir subDir, LSSS lsss) {
			super(description, subDir, lsss);
		}

		@Override
		public List<FileFilter> getFileFilters() {
			return getLSSS().getKorona().getDataFormatManager().getFileFilters();
		}
	}

	private final class FileTableModel extends AbstractTableModel {

		private static final String[] COLUMNS = { "File", "Type", "Selected" };

		private List<SegmentHandle> rows() {
			return getSelectedDataType() == DataType.RAW ? rawHandles : processedHandles;
		}

		@Override
		public int getRowCount() {
			return rows().size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 2 ? Boolean.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			List<SegmentHandle> rows = rows();
			if (row >= rows.size())
				return "";
			SegmentHandle handle = rows.get(row);
			return switch (column) {
				case 0 -> handle.getDisplayName();
				case 1 -> getSelectedDataType().toString();
				default -> getSelectedSegmentHandles(getSelectedDataType(), false).contains(handle);
			};
		}
	}
}
