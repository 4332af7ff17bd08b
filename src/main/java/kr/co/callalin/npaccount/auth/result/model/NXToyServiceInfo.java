package kr.co.callalin.npaccount.auth.result.model;

/**
 * The service information as the init data answer carries it: the fields of NXToyService.
 */
public class NXToyServiceInfo extends NXToyService {
}
