/*
 * Feeds a RecyclerView of reservations, with one card layout and one holder class for each
 * reservation status. Rows arrive through addReserva and the addNovas* methods, which append to
 * original and to a per-tab list. The tab methods and Buscar run an asynchronous Filter whose
 * results replace visivel on the main thread. The tab lists act as caches: the filter rebuilds one
 * from original only when it is null or empty, which is why the MoverReserva* methods clear them
 * after changing a status. Buttons on pending and scheduled cards open dialogs through the
 * FragmentManager given at construction.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ReservaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{

	/**
	 * Manager on which the cancel, confirm and use dialogs are shown.
	 */
	private FragmentManager fm;
	/**
	 * Replaced by the parent's context in onCreateViewHolder; binding uses it for colors and for
	 * loading images.
	 */
	private Context context;
	/**
	 * Rows currently displayed; every position-based lookup (count, view type, binding,
	 * getReserva) reads this list.
	 */
	private ArrayList<Reserva> visivel;
	/**
	 * Every loaded reservation, the source that the tab filters and the text search read from.
	 */
	private ArrayList<Reserva> original;

	/**
	 * Cache for the "solicitadas" keyword; when empty it is rebuilt from original as the rows with
	 * status agendada.
	 */
	private ArrayList<Reserva> solicitadas;
	/**
	 * Cache for the "pendentes" keyword; when empty it is rebuilt from original as the rows with
	 * status solicitada.
	 */
	private ArrayList<Reserva> pendentes;
	/**
	 * Cache for the "historico" keyword; when empty it is rebuilt from original as the cancelled
	 * and used rows.
	 */
	private ArrayList<Reserva> historico;
	// The keyword or search text last filtered, null before the first filter.
	private volatile String aba;

	/**
	 * Both lists start empty, so getItemCount is zero until rows are added.
	 */
	public ReservaAdapter(@NonNull FragmentManager fm, @NonNull Context context)
	{
		this.fm = fm;
		this.context = context;
		visivel = new ArrayList<>();
		original = new ArrayList<>();
		Fresco.initialize(context);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
	{
		context = parent.getContext();
		// viewType is the status ordinal returned by getItemViewType, mapped back to the enum to
		// pick the layout and holder subclass.
		switch(Reserva.STATUS_RESERVA.values()[viewType])
		{
			case solicitada:
				View inflate = LayoutInflater.from(context).inflate(R.layout.card_reserva_solicitada, parent, false);
				return new ReservaSolicitada(inflate);
			case agendada:
				return new ReservaAgendada(LayoutInflater.from(context).inflate(R.layout.card_reserva_agendada, parent, false));
			case cancelada:
				return new ReservaCancelada(LayoutInflater.from(context).inflate(R.layout.card_reserva_cancelada, parent, false));
			case utilizada:
				return new ReservaUtilizada(LayoutInflater.from(context).inflate(R.layout.card_reserva_utilizada, parent, false));
		}
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
	{
		// parse below throws a checked ParseException, so the whole binding sits in this try; a
		// failure is logged and the row keeps whatever was already set.
		try
		{
			// Every holder built by onCreateViewHolder extends ReservaHolder, so the shared fields
			// are filled here before the status-specific part.
			ReservaHolder encomenda = (ReservaHolder)holder;

			// Lower-cased, then only the first letter is capitalized, e.g. "SALAO DE FESTAS"
			// becomes "Salao de festas".
			encomenda.ambiente.setText(StringUtils.capitalize(visivel.get(position).getPatrimonioNome().toLowerCase()));

			encomenda.nome.setText(visivel.get(position).getNome());

			// A unit made only of word characters (or empty) is hidden
			if(visivel.get(position).getUnidade().matches("\\w*"))
				encomenda.unidade.setVisibility(View.GONE);
			else
			{
				encomenda.unidade.setVisibility(View.VISIBLE);
				encomenda.unidade.setText(visivel.get(position).getUnidade());
			}

			encomenda.data.setText(visivel.get(position).getDataReserva());
			encomenda.periodo.setText(visivel.get(position).getPeriodo());
			// The enum constant name is shown the same way, e.g. agendada becomes "Agendada".
			encomenda.status.setText(StringUtils.capitalize(visivel.get(position).getStatus_reserva().toString().toLowerCase()));

			// When no bitmap comes back, a placeholder icon is used instead.
			Bitmap imagem = visivel.get(position).getImagemBitmap(context);

			if(imagem != null)
				encomenda.img.setImageBitmap(imagem);
			else
				encomenda.img.setImageResource(R.drawable.icon_ambiente_sem_foto);

			// Per-status extras: the button handlers, the cancellation reason and the status text
			// color.
			switch(Reserva.STATUS_RESERVA.values()[holder.getItemViewType()])
			{
				case solicitada:
					// INVISIBLE rather than GONE, so the label still takes its space in the card
					// layout.
					encomenda.status.setVisibility(View.INVISIBLE);
					((ReservaSolicitada)holder).cancelada.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View view)
						{
							// The holder's current adapter position is looked up in visivel
							// when the button is clicked.
							final int atual = holder.getAdapterPosition();
							// NO_POSITION occurs while the row is being removed or the data was
							// just reset; the click is then ignored.
							if(atual != RecyclerView.NO_POSITION)
								CancelarReserva(getReserva(atual));
						}
					});
					((ReservaSolicitada)holder).confirmar.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View view)
						{
							final int atual = holder.getAdapterPosition();
							if(atual != RecyclerView.NO_POSITION)
								ConfirmarReserva(getReserva(atual));
						}
					});
					break;
				case agendada:
					// Parsed back from the text just set, as dd/MM/yyyy, which yields local
					// midnight of that day.
					Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(encomenda.data.getText().toString());
					// The use button appears only once that midnight has passed: a reservation for
					// today is already past 00:00 and shows it, one for tomorrow hides it.
					if(date.getTime() > Calendar.getInstance().getTimeInMillis())
						((ReservaAgendada)holder).utilizada.setVisibility(View.GONE);
					else
						((ReservaAgendada)holder).utilizada.setVisibility(View.VISIBLE);

					encomenda.status.setTextColor(context.getResources().getColor(R.color.bt_azul));

					((ReservaAgendada)holder).cancelada.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View view)
						{
							final int atual = holder.getAdapterPosition();
							if(atual != RecyclerView.NO_POSITION)
								CancelarReserva(getReserva(atual));
						}
					});

					((ReservaAgendada)holder).utilizada.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View view)
						{
							final int atual = holder.getAdapterPosition();
							if(atual != RecyclerView.NO_POSITION)
								ConfirmarUtilizada(getReserva(atual));
						}
					});
					break;
				case cancelada:
					// The cancellation reason is shown as the "Motivo:" line, and an empty one hides
					// that line.
					if(visivel.get(position).getMotivo().equals(""))
						((ReservaCancelada)holder).motivo.setVisibility(View.GONE);
					else
					{
						((ReservaCancelada)holder).motivo.setText(String.format("Motivo: %s", visivel.get(position).getMotivo()));
						((ReservaCancelada)holder).motivo.setVisibility(View.VISIBLE);
					}
					encomenda.status.setTextColor(context.getResources().getColor(R.color.vermelho));
					break;
				case utilizada:
					encomenda.status.setTextColor(context.getResources().getColor(R.color.reserva_utilziada));
					break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each of these three handlers opens its dialog for the chosen reservation, with the tag
	 * naming the fragment in fm.
	 */
	private void CancelarReserva(Reserva reserva)
	{
		DialogFragment newFragment = CancelarReservaFragment.newInstance(reserva);
		newFragment.show(fm, "CancelarReserva");
	}

	private void ConfirmarReserva(Reserva reserva)
	{
		DialogFragment newFragment = ConfirmarReservaFragment.newInstance(reserva);
		newFragment.show(fm, "ConfirmarReserva");
	}

	private void ConfirmarUtilizada(Reserva reserva)
	{
		DialogFragment newFragment = UtilizarReservaFragment.newInstance(reserva);
		newFragment.show(fm, "ConfirmarUtilizada");
	}

	@Override
	public int getItemCount()
	{
		return visivel.size();
	}

	@Override
	public int getItemViewType(final int position)
	{
		// The status ordinal doubles as the view type, so rows with different statuses never share
		// a recycled holder.
		return visivel.get(position).getStatus_reserva().ordinal();
	}

	/**
	 * Filtering is asynchronous. visivel changes on the main thread when results are published,
	 * and the list is notified then.
	 */
	public void MostrarHistorico()
	{
		getFilter().filter("historico");
	}

	public void MostrarSolicitadas()
	{
		getFilter().filter("solicitadas");
	}

	public void MostrarPendentes()
	{
		getFilter().filter("pendentes");
	}

	public void MostrarTodas()
	{
		// Copies original straight into visivel instead of running the filter; aba keeps its last
		// value.
		visivel.clear();
		visivel.addAll(original);
	}

	public void addReserva(Reserva reserva)
	{
		// Added to both lists so a later filter or search sees it; the insertion is notified at
		// the index indexOf returns.
		visivel.add(reserva);
		original.add(reserva);
		notifyItemInserted(visivel.indexOf(reserva));
	}

	public void addNovasPendentes(@NonNull List<Reserva> o)
	{
		// The old size is where the inserted range starts, e.g. 5 rows plus 3 new notify positions
		// 5 to 7. Pending rows are shown whatever tab aba holds.
		final int temp = visivel.size();
		if(pendentes == null)
			pendentes = new ArrayList<>(o);
		else
			pendentes.addAll(o);
		original.addAll(o);
		visivel.addAll(o);
		notifyItemRangeInserted(temp, o.size());
	}

	/**
	 * Clears the whole visible list, not only pending rows. The pending ones also leave original,
	 * since the refill brings them again. Nothing happens when pendentes was never created.
	 */
	public void RemoverPendentes()
	{
		if(pendentes != null)
		{
			original.removeAll(pendentes);
			pendentes.clear();
			// The size is read before the clear; afterwards the removed count would be zero.
			notifyItemRangeRemoved(0, visivel.size());
			visivel.clear();
		}
	}

	/**
	 * The rows are shown only while no other tab is (they load beside the pending ones), so that
	 * scheduled cards don't land under the pending tab.
	 */
	public void addNovasSolicitadas(@NonNull List<Reserva> o)
	{
		final int temp = visivel.size();
		if(solicitadas == null)
			solicitadas = new ArrayList<>(o);
		else
			solicitadas.addAll(o);
		original.addAll(o);
		if(aba == null || aba.equals("solicitadas"))
		{
			visivel.addAll(o);
			notifyItemRangeInserted(temp, o.size());
		}
	}

	public void addNovoHistorico(@NonNull List<Reserva> o)
	{
		// Stored in historico and original in every case, but shown only before any filter or
		// while the historico tab is active.
		final int temp = visivel.size();
		if(historico == null)
			historico = new ArrayList<>(o);
		else
			historico.addAll(o);
		original.addAll(o);
		if(aba == null || aba.equals("historico"))
		{
			visivel.addAll(o);
			notifyItemRangeInserted(temp, o.size());
		}
	}

	public Reserva getReserva(int position)
	{
		// The position indexes visivel, so it must come from the list as currently displayed.
		return visivel.get(position);
	}

	public void MoverReservaConfirmada(Reserva reserva)
	{
		// The index is taken while the row is still in visivel; after remove, indexOf would give
		// -1.
		notifyItemRemoved(visivel.indexOf(reserva));
		visivel.remove(reserva);
		original.remove(reserva);
		reserva.setStatus_reserva(Reserva.STATUS_RESERVA.agendada);
		// Cleared caches are rebuilt from original on the next tab filter, so they follow the
		// status change.
		if(pendentes != null)
			pendentes.clear();
		if(solicitadas != null)
			solicitadas.clear();
	}

	/**
	 * Same steps as MoverReservaConfirmada with status cancelada, also clearing historico.
	 */
	public void MoverReservaCancelada(Reserva reserva)
	{
		notifyItemRemoved(visivel.indexOf(reserva));
		visivel.remove(reserva);
		original.remove(reserva);
		reserva.setStatus_reserva(Reserva.STATUS_RESERVA.cancelada);
		if(historico != null)
			historico.clear();
		if(pendentes != null)
			pendentes.clear();
		if(solicitadas != null)
			solicitadas.clear();
	}

	/**
	 * Same steps with status utilizada, clearing all three caches.
	 */
	public void MoverReservaRealizada(Reserva reserva)
	{
		notifyItemRemoved(visivel.indexOf(reserva));
		visivel.remove(reserva);
		original.remove(reserva);
		reserva.setStatus_reserva(Reserva.STATUS_RESERVA.utilizada);
		if(historico != null)
			historico.clear();
		if(pendentes != null)
			pendentes.clear();
		if(solicitadas != null)
			solicitadas.clear();
	}

	public void removeReserva(int position)
	{
		// Removes only from visivel; original keeps the row, so a later filter or search can show
		// it again.
		visivel.remove(position);
		notifyItemRemoved(position);
	}

	public void Buscar(CharSequence constraint)
	{
		// Text other than the three tab keywords is a free-text search over original.
		getFilter().filter(constraint);
	}

	public void Buscar(CharSequence constraint, Filter.FilterListener listener)
	{
		// The listener is called once the results have been published.
		getFilter().filter(constraint, listener);
	}

	@Override
	public Filter getFilter()
	{
		// Each call builds a new Filter; its only state is the adapter's fields.
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();

				// A null constraint leaves values null and count 0, so publishResults keeps
				// visivel and only notifies.
				if(constraint != null)
				{
					String v = constraint.toString().toLowerCase();
					// Stored before the switch, so aba also holds search text, after which
					// addNovasSolicitadas and addNovoHistorico stop adding to visivel.
					aba = v;
					switch(v)
					{
						case "solicitadas":
							// An empty cache counts as not built and is filled again from
							// original.
							if(solicitadas == null || solicitadas.isEmpty())
							{
								solicitadas = new ArrayList<>();
								for(Reserva res : original)
								{
									if(res.getStatus_reserva() == Reserva.STATUS_RESERVA.agendada)
										solicitadas.add(res);
								}
							}
							solicitadas.trimToSize();
							results.values = solicitadas;
							results.count = solicitadas.size();
							break;
						case "pendentes":
							if(pendentes == null || pendentes.isEmpty())
							{
								pendentes = new ArrayList<>();
								for(Reserva res : original)
								{
									if(res.getStatus_reserva() == Reserva.STATUS_RESERVA.solicitada)
										pendentes.add(res);
								}
							}
							pendentes.trimToSize();
							results.values = pendentes;
							results.count = pendentes.size();
							break;
						case "historico":
							if(historico == null || historico.isEmpty())
							{
								historico = new ArrayList<>();
								for(Reserva res : original)
								{
									if(res.getStatus_reserva() == Reserva.STATUS_RESERVA.cancelada || res.getStatus_reserva() == Reserva.STATUS_RESERVA.utilizada)
										historico.add(res);
								}
							}
							historico.trimToSize();
							results.values = historico;
							results.count = historico.size();
							break;
						default:
							// Free text: the matches come from FiltrarBusca.
							List<Reserva> filtrados = FiltrarBusca(constraint);
							results.values = filtrados;
							results.count = filtrados.size();
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				if(results != null)
				{
					if(results.values != null)
					{
						// The tab list is copied into visivel, not shared, so clearing visivel
						// later leaves the caches intact.
						visivel.clear();
						visivel.addAll((List<Reserva>)results.values);
					}
					notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Case-insensitive substring match on each reservation's toString; e.g. "bloco" keeps a row
	 * whose text contains "Bloco A", and an empty string keeps every row.
	 */
	private List<Reserva> FiltrarBusca(CharSequence constraint)
	{
		ArrayList<Reserva> out = new ArrayList<>();
		final int length = original.size();
		for(int i = 0; i < length; i++)
		{
			if(original.get(i).toString().toLowerCase().contains(constraint.toString().toLowerCase()))
				out.add(original.get(i));
		}
		return out;
	}

	/**
	 * Views shared by every card layout, each looked up by id once per holder.
	 */
	public static class ReservaHolder extends RecyclerView.ViewHolder
	{
		TextView ambiente, nome, unidade, data, periodo, status;
		ImageView img;

		public ReservaHolder(View itemView)
		{
			super(itemView);
			img = (ImageView)itemView.findViewById(R.id.patrimonio_img);
			ambiente = (TextView)itemView.findViewById(R.id.reserva_tv);
			nome = (TextView)itemView.findViewById(R.id.nome_reserva);
			unidade = (TextView)itemView.findViewById(R.id.unidade_reserva);
			data = (TextView)itemView.findViewById(R.id.data_reserva);
			periodo = (TextView)itemView.findViewById(R.id.periodo_reserva);
			status = (TextView)itemView.findViewById(R.id.status_reserva);
		}

		/**
		 * valueOf is exact and case-sensitive and throws IllegalArgumentException for any other
		 * text.
		 */
		public Reserva.STATUS_RESERVA TransformarStatus(String status)
		{
			return Reserva.STATUS_RESERVA.valueOf(status);
		}
	}

	/**
	 * Card for status solicitada, with confirm and cancel buttons.
	 */
	public static class ReservaSolicitada extends ReservaHolder
	{
		Button confirmar;
		Button cancelada;

		public ReservaSolicitada(View itemView)
		{
			super(itemView);
			confirmar = (Button)itemView.findViewById(R.id.confirmar_solicitada_bt);
			cancelada = (Button)itemView.findViewById(R.id.cancelar_reserva_solicitada_bt);
		}
	}

	/**
	 * Card for status agendada, with cancel and use buttons; binding shows the use button only
	 * from the reservation day on.
	 */
	public static class ReservaAgendada extends ReservaHolder
	{
		Button cancelada;
		Button utilizada;

		public ReservaAgendada(View itemView)
		{
			super(itemView);
			cancelada = (Button)itemView.findViewById(R.id.cancelar_reserva_agendada_bt);
			utilizada = (Button)itemView.findViewById(R.id.confirmar_agendada_bt);
		}
	}

	/**
	 * Card for status cancelada, with a line for the reason.
	 */
	public static class ReservaCancelada extends ReservaHolder
	{
		TextView motivo;

		public ReservaCancelada(View itemView)
		{
			super(itemView);
			motivo = (TextView)itemView.findViewById(R.id.motivo_reserva_painel);
		}
	}

	/**
	 * Card for status utilizada, which uses only the shared views.
	 */
	public static class ReservaUtilizada extends ReservaHolder
	{
		public ReservaUtilizada(View itemView)
		{
			super(itemView);
		}
	}
}
