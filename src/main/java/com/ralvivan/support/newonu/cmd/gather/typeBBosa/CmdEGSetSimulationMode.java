/*
 * Registers the command that switches the device test mode from an OnuConst.SimulationMode value.
 * IPTV maps to "testmode 1", while INTERNET, NONE and UNKNOWN map to "testmode 0". The reply is
 * handed to BroadcomTool.retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class CmdEGSetSimulationMode implements ICommand {
	private static final String TAG = CmdEGSetSimulationMode.class.getSimpleName();

	@Override
	public void register(CommandManager cmdManager) {
		if (cmdManager != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_SET_SIMULATION_MODE.ordinal();
			command.name = Cmd1Enum.EG_SET_SIMULATION_MODE.toString();
			command.attribute = 196608;
			command.waitTime = 17 * 1000;
			command.command = this;
			cmdManager.register(command);
		}
	}

	@Override
	public String genCmd(Object... params) {
		params = BaseOnuTool.checkParams(1, params);
		OnuConst.SimulationMode simulationMode = (OnuConst.SimulationMode) params[0];
		// Any constant not listed in this switch falls through to the RuntimeException below, so a
		// new SimulationMode value needs a case here.
		switch (simulationMode) {
			case INTERNET:
				return "testmode 0";
			case IPTV:
				return "testmode 1";
			case NONE:
			case UNKNOWN:
				return "testmode 0";
		}
		throw new RuntimeException();
	}

	@Override
	public <V> V parse(String originalStr) throws ParseException {
		return BroadcomTool.<V>retEmptyParse(originalStr);
	}

}
