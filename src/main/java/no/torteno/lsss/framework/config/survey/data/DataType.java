package no.torteno.lsss.framework.config.survey.data;

/**
 * The kind of data files of a data configuration: as recorded, or as written by preprocessing.
 */
public enum DataType {
	RAW, PROCESSED
}
